/*
 * Login screen with three ways in: username and password, a trial entry with no account, and a
 * Facebook login that falls back to registering the Facebook user. The login, register and
 * forgot-password loaders all report to this activity's single set of OnLoadListener callbacks, so
 * the status field records which request is pending and decides what a success or failure means.
 * An opened Facebook session sets status 0 and logs in with the Facebook id; a failure there
 * registers the user at status 2, and a success after that logs in again. Every route onward first
 * starts GettingStartedActivity with the KILL_ACT extra.
 */
package com.jalraro.favechic;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.Views;

import com.actionbarsherlock.app.ActionBar;
import com.jalraro.favechic.constant.URLCons;
import com.jalraro.favechic.dao.InitData;
import com.jalraro.favechic.dao.LoginDao;
import com.jalraro.favechic.friend.SyncFacebookAct;
import com.jalraro.favechic.listener.OnLoadListener;
import com.jalraro.favechic.loader.ForgetPasswordLoader;
import com.jalraro.favechic.loader.InitParser;
import com.jalraro.favechic.loader.LoginLoader;
import com.jalraro.favechic.loader.RegisterLoader;
import com.jalraro.favechic.util.AeSimpleSHA1;
import com.jalraro.favechic.util.Logger;
import com.jalraro.favechic.util.PrefUtils;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.List;

@SuppressLint("InflateParams")
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		OnLoadListener<LoginDao> {

	@InjectView(R.id.btn_fb_login)
	LoginButton btnFbLogin;
	@InjectView(R.id.tvReset)
	TextView txtReset;
	@InjectView(R.id.btnTrial)
	Button btnTrial;
	@InjectView(R.id.btnLogin)
	Button btnLogin;
	private ForgetPasswordLoader forgetPasswordLoader;

	private String username;
	private String password;
	private LoginLoader mLoginLoader;
	private RegisterLoader mRegisterLoader;
	private GraphUser userFb;
	/**
	 * Tells the shared loader callbacks which request they belong to: 0 Facebook login, 1 plain
	 * login or the relogin after registering, 2 registration, 3 password reset.
	 */
	private int status;
	/**
	 * Set once a Facebook user has been fetched; it makes navigateToTabMain open SyncFacebookAct
	 * instead of the tutorial or main screen.
	 */
	private boolean facebook = false;
	/**
	 * Shared progress dialog, replaced each time a request starts; the load callbacks dismiss or
	 * cancel whichever one was shown last.
	 */
	private ProgressDialog pDialog;
	/**
	 * Receives this activity's lifecycle events so that Facebook session changes reach callback;
	 * each lifecycle override below passes its event on.
	 */
	private UiLifecycleHelper uiHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Views.inject(this);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setIcon(R.drawable.ic_home);
		actionBar.setTitle("Login");

		mLoginLoader = new LoginLoader(this);
		mLoginLoader.setListener(LoginActivity.this);

		forgetPasswordLoader = new ForgetPasswordLoader(this);
		forgetPasswordLoader.setListener(this);

		mRegisterLoader = new RegisterLoader(this);
		mRegisterLoader.setListener(this);

		btnLogin.setOnClickListener(this);
		btnTrial.setOnClickListener(this);
		txtReset.setOnClickListener(this);

		btnFbLogin.setReadPermissions(URLCons.FB_PERMISSIONS);
		// callback is a field initializer, so it is already set when onCreate runs, even though it
		// is declared further down.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (uiHelper != null) {
			uiHelper.onDestroy();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
			doLogin();
			break;
		case R.id.btnTrial:
			doTrialLogin();
			break;
		case R.id.tvReset:
			doResetPassword();
			break;
		}
	}

	/**
	 * Enters without an account: it stores the init id in preferences, then opens the tutorial on
	 * first install or the main screen otherwise, both flagged as trial, and closes this screen.
	 */
	private void doTrialLogin() {
		Intent killGettingActIntent = new Intent(this,GettingStartedActivity.class);
		killGettingActIntent.putExtra("IntentExtraCons.KILL_ACT", true);
		startActivity(killGettingActIntent);
		
		InitParser parser = new InitParser(this);
		InitData data = parser.parseInitData();
		// When no init data can be parsed, a fixed fallback id is stored instead.
		int id = data != null ? data.getId() : 123456;
		PrefUtils.setIdValue(this, String.valueOf(id));
		
		Intent intent;
		if (PrefUtils.isFirstInstall(this)) {
			intent = new Intent(this, TutorialAct.class);
		} else {
			intent = new Intent(this, MainActivity.class);
		}
		intent.putExtra("IntentExtraCons.TRIAL_ACT", true);
		startActivity(intent);
		finish();
	}

	private void doLogin() {
		InitParser parser = new InitParser(this);
		InitData data = parser.parseInitData();
		int id = data != null ? data.getId() : 123456;

		status = 1;

		username = ((EditText) findViewById(R.id.txtUsername)).getText()
				.toString();
		password = ((EditText) findViewById(R.id.txtPassword)).getText()
				.toString();
		
		// An empty username or password only shows a toast; no request is sent, though status is
		// already 1.
		if (!username.equals("") && !password.equals("")) {
			mLoginLoader.loadLogin(id, username, password);
			// The dialog is cancelable, and the success or failure callbacks close it when the
			// loader answers.
			pDialog = ProgressDialog.show(LoginActivity.this, null,"Loading", true, true);
		} else {
			Toast.makeText(this, "Please Complete The Data!", Toast.LENGTH_SHORT).show();
		}
	}

	private void doResetPassword() {
		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.dialog_forget_password, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(promptsView);

		final EditText inpUsername = (EditText) promptsView
				.findViewById(R.id.inpUsername);

		alertDialogBuilder.setCancelable(false).setPositiveButton("OK",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								// Status 3 makes a later success show the reset confirmation
								// instead of navigating on.
								status = 3;
								forgetPasswordLoader.loadPassword(inpUsername.getText().toString());
								pDialog = ProgressDialog.show(LoginActivity.this, null,"Loading", true, true);
								dialog.cancel();
							}
						}).setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
							}
						});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the Facebook login result to the active session so that its state change reaches
		// callback.
		Session.getActiveSession().onActivityResult(this, requestCode,resultCode, data);
	}

	/**
	 * Runs on each Facebook session state change, and only an opened session starts anything. It
	 * fetches the Graph user and, if that session is still the active one, logs in with the
	 * Facebook id as username and its SHA-1 hash as password. A failed Graph request is only
	 * logged.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		public void call(final Session session, SessionState state,
				Exception exception) {
			if (session != null && session.isOpened()) {
				status = 0;

				pDialog = ProgressDialog.show(LoginActivity.this, null,"Loading", true, true);
				Request request = Request.newMeRequest(session,
						new Request.GraphUserCallback() {
							public void onCompleted(GraphUser user,
									Response response) {
								FacebookRequestError error = response
										.getError();
								if (error != null) {
									Log.e("Facebook", error.toString());
								} else if (session == Session.getActiveSession()) {
									userFb = user;
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// The first dialog is dismissed and a new one is shown
											// around the login; both calls are wrapped so that a
											// failing dialog does not stop the login request.
											try {
												pDialog.dismiss();
											} catch (Exception e) { }
											facebook = true;
											InitParser parser = new InitParser(LoginActivity.this);
											InitData data = parser.parseInitData();
											try {
												mLoginLoader.loadLogin(data.getId(),userFb.getId(),AeSimpleSHA1.SHA1(userFb.getId()));
											} catch (NoSuchAlgorithmException e) {
												e.printStackTrace();
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											}
											try {
												pDialog = ProgressDialog.show(LoginActivity.this, null, "Login..", true, true);
											} catch (Exception e) { }
										}
									});
								}
							}
						});
				request.executeAsync();
			}
		}
	};

	/**
	 * After a Facebook login (0) or a registration (2), logs in again with the Facebook
	 * credentials and sets status 1, so the next success navigates. Status 3 is a finished reset;
	 * any other status is a finished plain login. Example: Facebook login fails, registration
	 * succeeds at status 2, the relogin succeeds at status 1 and reaches navigateToTabMain. A
	 * success at status 0 likewise sends the same login a second time before navigating.
	 */
	@Override
	public void onLoadSucces(List<LoginDao> listData, Bundle bundle) {	
		if (status == 0 || status == 2) {
			InitParser parser = new InitParser(LoginActivity.this);
			InitData data = parser.parseInitData();
			try {
				mLoginLoader.loadLogin(data.getId(), userFb.getId(),AeSimpleSHA1.SHA1(userFb.getId()));
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			status = 1;
		} else if (status == 3) {
			pDialog.cancel();
			dialogReset();
		} else {
			pDialog.cancel();
			navigateToTabMain();
		}
	}

	@Override
	public void onLoadFailed(Bundle bundle, Exception exception) {
		pDialog.dismiss();
		if (status == 0) {
			InitParser parser = new InitParser(LoginActivity.this);
			InitData data = parser.parseInitData();
		
			int init = Integer.valueOf(data.getId());

			Calendar calendar = Calendar.getInstance();
			String[] birthdays = new String[3];

			// The second and third '/'-separated parts of the birthday are sent; if the birthday
			// can't be read, those slots are filled from the current calendar month, which is
			// zero-based, and year.
			try {
				birthdays = userFb.getBirthday().split("/");
			} catch (Exception e) {
				birthdays[1] = String.valueOf(calendar.get(Calendar.MONTH));
				birthdays[2] = String.valueOf(calendar.get(Calendar.YEAR));
			}
			try {
				// String.valueOf turns a missing middle name into the text null, which is then
				// stripped, so with no middle name and last name Lee the name part becomes " Lee".
				mRegisterLoader.doRegister(init, userFb.getId(),AeSimpleSHA1.SHA1(userFb.getId()),
						userFb.getFirstName(),String.valueOf(userFb.getMiddleName()).replaceAll("null", "") + " "
								+ userFb.getLastName().replaceAll("null", ""),
						userFb.asMap().get("email").toString(), userFb.asMap()
								.get("gender").toString(), birthdays[1],
						birthdays[2], data.getCurrCode(),
						data.getLanguageCode(), "ID", "");
				status = 2;
				pDialog = ProgressDialog.show(LoginActivity.this, null,"Register Data", true, true);
			} catch (Exception e) {
				Logger.log(e);
				status = 1;
				onLoadFailed(bundle, exception);
			}
		} else {
			Toast.makeText(LoginActivity.this,bundle.getString(String.valueOf(Log.ERROR)),Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onLoadFinish(Bundle bundle) {
		pDialog.dismiss();
	}

	/**
	 * Reached on a plain login or relogin success. A Facebook user goes to SyncFacebookAct with
	 * the facebook extra and CLEAR_TOP; others go to the tutorial on first install, or to the main
	 * screen flagged as not trial.
	 */
	private void navigateToTabMain() {
		Intent killGettingActIntent = new Intent(this,GettingStartedActivity.class);
		killGettingActIntent.putExtra("IntentExtraCons.KILL_ACT", true);
		startActivity(killGettingActIntent);


		if (facebook) {
			Intent intent = new Intent(this, SyncFacebookAct.class);
			intent.putExtra("facebook", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			if (PrefUtils.isFirstInstall(this)) {
				Intent intent = new Intent(this, TutorialAct.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("IntentExtraCons.TRIAL_ACT", false);
				startActivity(intent);
			}
			finish();
		}
	}

	/**
	 * Shown only after a reset request succeeds at status 3; OK only closes it, leaving the user
	 * on this screen.
	 */
	public void dialogReset() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Notification");

		alertDialogBuilder
				.setMessage(
						"Your password has been successfully reset, and will be emailed to you shortly.")
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		GettingStartedActivity.startThisActivity(this);
		finish();
	}
}
