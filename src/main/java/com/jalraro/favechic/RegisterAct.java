/*
 * Sign-up screen that chains two requests through one listener. onClick checks the form, parses
 * the init data and starts RegisterLoader. LoginLoader reports to the same callbacks, so the
 * registered flag tells onLoadSucces whether the first or the second success has arrived. After
 * the login succeeds, the screen tells GettingStartedActivity to finish, then opens the tutorial
 * on first install or the main screen otherwise. onLoadFinish dismisses the progress dialog shown
 * in onClick.
 */
package com.jalraro.favechic;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.jalraro.favechic.dao.InitData;
import com.jalraro.favechic.dao.LoginDao;
import com.jalraro.favechic.listener.OnLoadListener;
import com.jalraro.favechic.loader.InitParser;
import com.jalraro.favechic.loader.LoginLoader;
import com.jalraro.favechic.loader.RegisterLoader;
import com.jalraro.favechic.util.PrefUtils;

import java.util.List;

/**
 * Sign-up form: registers the account with the init data's currency, language and country, then
 * logs in and goes on as LoginActivity does.
 */
public class RegisterAct extends BaseActivity implements View.OnClickListener,
		OnLoadListener<LoginDao> {

	private RegisterLoader mRegisterLoader;
	private LoginLoader mLoginLoader;
	/**
	 * Init data parsed at submit time and kept so the login step reuses the same id.
	 */
	private InitData data;
	private String username;
	private String password;
	/**
	 * False while the register request is pending and true once it has succeeded and login is
	 * under way; each submit resets it.
	 */
	private boolean registered;
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		getSupportActionBar().setTitle("Register");

		mRegisterLoader = new RegisterLoader(this);
		mRegisterLoader.setListener(this);
		mLoginLoader = new LoginLoader(this);
		mLoginLoader.setListener(this);
		findViewById(R.id.btnRegister).setOnClickListener(this);
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	@Override
	public void onClick(View v) {
		username = text(R.id.txtUsername);
		password = text(R.id.txtPassword);
		String firstName = text(R.id.txtFirstName);
		String lastName = text(R.id.txtLastName);
		String email = text(R.id.txtEmail);
		String month = text(R.id.txtBirthMonth);
		String year = text(R.id.txtBirthYear);
		// Every field must be non-empty after trimming; no format check is made, so the month and
		// year are sent as typed.
		if (username.equals("") || password.equals("") || firstName.equals("") || lastName.equals("")
				|| email.equals("") || month.equals("") || year.equals("")) {
			Toast.makeText(this, "Please Complete The Data!", Toast.LENGTH_SHORT).show();
			return;
		}
		// Gender is female only when rbFemale is checked; anything else, including no selection,
		// sends male.
		String gender = ((RadioButton) findViewById(R.id.rbFemale)).isChecked() ? "female" : "male";
		data = new InitParser(this).parseInitData();
		registered = false;
		mRegisterLoader.doRegister(data.getId(), username, password, firstName, lastName, email, gender,
				month, year, data.getCurrCode(), data.getLanguageCode(), data.getCountryCode(), data.getRegionName());
		// The dialog is cancelable, so the user can dismiss it while the requests keep running.
		pDialog = ProgressDialog.show(this, null, "Register Data", true, true);
	}

	@Override
	public void onLoadSucces(List<LoginDao> list, Bundle extra) {
		// The first success is the registration: flip the flag and log in with the same id,
		// username and password; the second success falls through.
		if (!registered) {
			registered = true;
			mLoginLoader.loadLogin(data.getId(), username, password);
			return;
		}
		// GettingStartedActivity finishes itself when started with this extra, so Back does not
		// return to it.
		Intent killGettingActIntent = new Intent(this, GettingStartedActivity.class);
		killGettingActIntent.putExtra("IntentExtraCons.KILL_ACT", true);
		startActivity(killGettingActIntent);

		Intent intent;
		if (PrefUtils.isFirstInstall(this)) {
			intent = new Intent(this, TutorialAct.class);
		} else {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("IntentExtraCons.TRIAL_ACT", false);
		}
		startActivity(intent);
		finish();
	}

	@Override
	public void onLoadFailed(Bundle extras, Exception ex) {
		// The message is read under the key String.valueOf(Log.ERROR); with null extras no toast
		// appears.
		if (extras != null)
			Toast.makeText(this, extras.getString(String.valueOf(Log.ERROR)), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onLoadFinish(Bundle extras) {
		if (pDialog != null)
			pDialog.dismiss();
	}
}
