/*
 * Fans every broadcast it receives out to Handlers as an empty message, so their owners react on
 * the loopers those handlers belong to. The intent itself is never inspected.
 */
package com.jalraro.favechic.social.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends what = 291 to every registered handler on each connectivity broadcast.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

	public static final int MSG_NETWORK_CHANGED = 291;

	/**
	 * A plain list: a handler registered twice gets two messages, and nothing here ever removes
	 * one.
	 */
	private final List<Handler> mHandlers = new ArrayList<Handler>();

	public void registerHandler(Handler handler) {
		mHandlers.add(handler);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		for (Handler handler : mHandlers) {
			handler.sendEmptyMessage(MSG_NETWORK_CHANGED);
		}
	}

}
