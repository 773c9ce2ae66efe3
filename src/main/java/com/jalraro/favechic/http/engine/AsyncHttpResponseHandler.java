package com.jalraro.favechic.http.engine;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * loopj's handler; built on the main thread, it delivers its callbacks on the main looper.
 */
public class AsyncHttpResponseHandler extends
		com.loopj.android.http.AsyncHttpResponseHandler {

	/**
	 * loopj 1.4.4 posts replies through a handler that holds this object only weakly: each one is
	 * kept here until its finish message is handled, so a garbage collection in between cannot
	 * drop the reply.
	 */
	private static final Set<AsyncHttpResponseHandler> PENDING = Collections
			.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());

	public AsyncHttpResponseHandler() {
		PENDING.add(this);
	}

	@Override
	public void onFinish() {
		PENDING.remove(this);
	}
}
