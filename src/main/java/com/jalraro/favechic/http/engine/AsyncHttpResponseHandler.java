package com.jalraro.favechic.http.engine;

/**
 * loopj's handler; built on the main thread, it delivers its callbacks on the main looper.
 */
public class AsyncHttpResponseHandler extends
		com.loopj.android.http.AsyncHttpResponseHandler {
}
