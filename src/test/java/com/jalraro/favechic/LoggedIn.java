package com.jalraro.favechic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.jalraro.favechic.social.xmpp.XMPPService;
import com.jalraro.favechic.util.PrefUtils;

import java.util.UUID;

import org.robolectric.Robolectric;

/** Registers a fresh user through the landing and sign-up screens, and opens the main screen it lands in. */
public class LoggedIn {

	public static MainActivity main() {
		final GettingStartedActivity start = Robolectric.buildActivity(GettingStartedActivity.class).setup().get();
		Wait.until(() -> PrefUtils.getInitValue(start) != null);
		PrefUtils.setIsFirstInstall(start, false);
		final RegisterAct act = Robolectric.buildActivity(RegisterAct.class).setup().get();
		String name = "u" + UUID.randomUUID().toString().substring(0, 8);
		set(act, R.id.txtUsername, name);
		set(act, R.id.txtPassword, name);
		set(act, R.id.txtFirstName, "Test");
		set(act, R.id.txtLastName, name);
		set(act, R.id.txtEmail, name + "@mail.example");
		set(act, R.id.txtBirthMonth, "5");
		set(act, R.id.txtBirthYear, "1990");
		act.findViewById(R.id.btnRegister).performClick();
		Wait.until(() -> act.isFinishing());
		Intent main = shadowOf(act).getNextStartedActivity();
		bindChatService(act);
		return Robolectric.buildActivity(MainActivity.class, main).setup().get();
	}

	/**
	 * Robolectric binds no service by itself: hand the activities the binder of a created XMPPService, as
	 * the system would (it tries the chat server in the background; nothing here waits for it).
	 */
	public static void bindChatService(Context context) {
		XMPPService service = Robolectric.buildService(XMPPService.class).create().get();
		shadowOf((Application) context.getApplicationContext()).setComponentNameAndServiceForBindService(
				new ComponentName(context, XMPPService.class), service.onBind(null));
	}

	private static void set(RegisterAct act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}
}
