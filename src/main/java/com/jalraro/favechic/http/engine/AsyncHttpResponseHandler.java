package com.jalraro.favechic.http.engine;

import android.os.Message;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * loopj's handler; built on the main thread, it delivers its callbacks on the main looper.
 * loopj 1.4.4 reaches the handler from the main looper through a weak reference only, so a handler
 * nothing else holds could be collected between the reply and its callback: from its first message
 * to its finish message a handler is kept here.
 */
public class AsyncHttpResponseHandler extends
		com.loopj.android.http.AsyncHttpResponseHandler {

	private static final Set<AsyncHttpResponseHandler> IN_FLIGHT = Collections
			.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());

	@Override
	protected void sendMessage(Message msg) {
		IN_FLIGHT.add(this);
		super.sendMessage(msg);
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == FINISH_MESSAGE)
			IN_FLIGHT.remove(this);
	}
}
