/*
 * Writes to logcat under one tag. String.valueOf turns a null message into the text null instead
 * of failing.
 */
package com.jalraro.favechic.util;

import android.util.Log;

public class Logger {

	private static final String TAG = "FaveChic";

	public static void log(int priority, String msg) {
		Log.println(priority, TAG, String.valueOf(msg));
	}

	public static void log(Throwable t) {
		Log.e(TAG, String.valueOf(t), t);
	}

}
