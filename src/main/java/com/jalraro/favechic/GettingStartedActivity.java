/*
 * Entry screen that either closes itself, hands a logged-in user on to MainActivity, or shows
 * Login and Register buttons while fetching init data in the background. onCreate checks the kill
 * extra first, then the stored id and account, and only then builds the layout and starts the
 * request whose response body is saved through PrefUtils.setInitValue. A fresh instance started
 * with the kill extra finishes in onCreate, while an instance brought forward through
 * startThisActivity's flags gets the extra in onNewIntent.
 */
package com.jalraro.favechic;

import org.apache.http.Header;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalraro.favechic.http.FaveClient;
import com.jalraro.favechic.http.engine.AsyncHttpResponseHandler;
import com.jalraro.favechic.util.PrefUtils;

/**
 * Landing screen: loads the init data that login, trial and registration read, and leads to
 * Login or Register. A logged-in user goes straight to the main screen.
 */
public class GettingStartedActivity extends BaseActivity implements View.OnClickListener {

	public static void startThisActivity(Context context) {
		Intent intent = new Intent(context, GettingStartedActivity.class);
		// CLEAR_TOP with SINGLE_TOP finishes the activities above an existing instance and hands
		// this intent to it through onNewIntent instead of recreating it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Checked before anything else, so an instance started only to be closed sets no layout
		// and sends no request.
		if (getIntent().getBooleanExtra("IntentExtraCons.KILL_ACT", false)) {
			finish();
			return;
		}
		// Both the id and the account must be stored; if either is missing, the user stays on this
		// screen.
		if (PrefUtils.getIdValue(this) != null && PrefUtils.getAccount(this) != null) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_getting_started);
		findViewById(R.id.btnLogin).setOnClickListener(this);
		findViewById(R.id.btnRegister).setOnClickListener(this);

		final Context context = getApplicationContext();
		// Only a successful response is stored; nothing in this handler writes on failure.
		FaveClient.get(this, "http://www.shop.example/xbus/xmlinit.php", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				PrefUtils.setInitValue(context, response);
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getBooleanExtra("IntentExtraCons.KILL_ACT", false))
			finish();
	}

	@Override
	public void onClick(View v) {
		// Any view other than btnLogin opens RegisterAct, and only the two buttons get this
		// listener.
		startActivity(new Intent(this, v.getId() == R.id.btnLogin ? LoginActivity.class : RegisterAct.class));
	}
}
