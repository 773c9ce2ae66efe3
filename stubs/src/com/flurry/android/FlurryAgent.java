/*
 * Stand-in for com.flurry.android.FlurryAgent (analytics): sessions are not recorded anywhere.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
