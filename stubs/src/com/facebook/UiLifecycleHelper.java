/*
 * Stand-in for com.facebook.UiLifecycleHelper of the Facebook SDK 3.x (sign-in service): keeps an
 * active session for the activity and its callback on that session while the activity is resumed.
 */
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class UiLifecycleHelper {

	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		Session session = Session.getActiveSession();
		if (session == null || session.isClosed()) {
			Session.setActiveSession(new Session(activity));
		}
	}

	public void onResume() {
		Session.getActiveSession().addCallback(callback);
	}

	public void onPause() {
		Session.getActiveSession().removeCallback(callback);
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}
}
