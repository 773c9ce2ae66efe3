package com.jalraro.favechic.http;

import android.content.Context;

import com.jalraro.favechic.http.engine.AsyncHttpResponseHandler;
import com.jalraro.favechic.http.engine.RequestParams;
import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.entity.StringEntity;

public class FaveClient {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void get(Context context, String url,
			AsyncHttpResponseHandler handler) {
		client.get(context, url, handler);
	}

	public static void post(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler handler) {
		client.post(context, url, params, handler);
	}

	/** Sends the XML built by ParamsBuilder as the raw request body. */
	public static void postWithXML(Context context, String url, String xml,
			AsyncHttpResponseHandler handler) {
		client.post(context, url, new StringEntity(xml, "UTF-8"),
				"text/xml; charset=UTF-8", handler);
	}

}
