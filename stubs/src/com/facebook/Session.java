/*
 * Stand-in for com.facebook.Session of the Facebook SDK 3.x (sign-in service). No network: opening a
 * session signs in the identity read from a settings file, named by the system property
 * "favechic.facebook" (default stubs/facebook.properties). As in the SDK, state changes reach the
 * callbacks later, on the main thread.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	/** The signed-in identity; set while the session is open. */
	Properties identity;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		session.addCallback(callback);
		session.openForRead();
		return session;
	}

	/** Signs in the identity of the settings file; a file that can't be read fails the login. */
	public void openForRead() {
		Exception exception = null;
		try {
			identity = readIdentity();
			state = SessionState.OPENED;
		} catch (IOException e) {
			exception = e;
			state = SessionState.CLOSED_LOGIN_FAILED;
		}
		postState(exception);
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public void closeAndClearTokenInformation() {
		identity = null;
		state = SessionState.CLOSED;
		postState(null);
	}

	/** There is no login activity whose result a session would take. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	private void postState(final Exception exception) {
		final SessionState newState = state;
		Handler handler = new Handler(Looper.getMainLooper());
		for (final StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.call(Session.this, newState, exception);
				}
			});
		}
	}

	private static Properties readIdentity() throws IOException {
		Properties properties = new Properties();
		InputStream in = new FileInputStream(System.getProperty("favechic.facebook",
				"stubs/facebook.properties"));
		try {
			properties.load(new InputStreamReader(in, "UTF-8"));
		} finally {
			in.close();
		}
		return properties;
	}
}
