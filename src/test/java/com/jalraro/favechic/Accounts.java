package com.jalraro.favechic;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.facebook.Session;
import com.jalraro.favechic.social.xmpp.XMPPService;
import com.jalraro.favechic.util.PrefUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Registers a fresh user from the launcher, as a new user does; shared by the account, personal and social tests. */
public class Accounts {

	public static void fillRegisterForm(RegisterAct act, String cid) {
		((EditText) act.findViewById(R.id.txtUsername)).setText(cid);
		((EditText) act.findViewById(R.id.txtPassword)).setText("pw" + cid);
		((EditText) act.findViewById(R.id.txtFirstName)).setText("Dewi");
		((EditText) act.findViewById(R.id.txtLastName)).setText("Lestari");
		((EditText) act.findViewById(R.id.txtEmail)).setText(cid + "@mail.example");
		((EditText) act.findViewById(R.id.txtBirthMonth)).setText("5");
		((EditText) act.findViewById(R.id.txtBirthYear)).setText("1995");
	}

	/** Launcher, Register, logged in: returns the intent of the screen that follows (not the first install). */
	public static Intent register(String cid) {
		final GettingStartedActivity start = Robolectric.buildActivity(GettingStartedActivity.class).setup().get();
		PrefUtils.setIsFirstInstall(start, false);
		Wait.until(() -> PrefUtils.getInitValue(start) != null);
		start.findViewById(R.id.btnRegister).performClick();
		final RegisterAct act = Robolectric.buildActivity(RegisterAct.class, shadowOf(start).getNextStartedActivity())
				.setup().get();
		fillRegisterForm(act, cid);
		act.findViewById(R.id.btnRegister).performClick();
		Wait.until(() -> act.isFinishing() && PrefUtils.getAccount(act) != null);
		return shadowOf(act).getNextStartedActivity();
	}

	/** The main screen of a logged-in user, once the account's currency answer is stored (until then prices show in USD); binding reaches the real chat service, as on a device. */
	public static MainActivity main(Intent intent) {
		XMPPService chat = Robolectric.buildService(XMPPService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), XMPPService.class), chat.onBind(intent));
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		Wait.until(() -> PreferenceManager.getDefaultSharedPreferences(main).contains("PREF_CURRFACTOR"));
		return main;
	}

	/** Runs a job with the Facebook stand-in signing in the identity given as settings lines, then restores the shipped one. */
	public static void asFacebookIdentity(String properties, Runnable job) throws IOException {
		File identity = File.createTempFile("facebook", ".properties");
		try (FileWriter w = new FileWriter(identity)) {
			w.write(properties);
		}
		String before = System.getProperty("favechic.facebook");
		System.setProperty("favechic.facebook", identity.getPath());
		Session.setActiveSession(null);
		try {
			job.run();
		} finally {
			Session.setActiveSession(null);
			if (before == null) System.clearProperty("favechic.facebook");
			else System.setProperty("favechic.facebook", before);
		}
	}
}
