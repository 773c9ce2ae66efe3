package com.jalraro.favechic.http;

import android.content.Context;

import com.jalraro.favechic.http.engine.AsyncHttpResponseHandler;
import com.jalraro.favechic.http.engine.RequestParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

public class FaveClient {

	/**
	 * loopj 1.4.4 runs requests at once on one shared HttpContext, where httpclient keeps each
	 * request's connection and target: each request gets its own context over the shared one.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType,
				ResponseHandlerInterface responseHandler, Context context) {
			return super.sendRequest(client, new SyncBasicHttpContext(httpContext),
					uriRequest, contentType, responseHandler, context);
		}
	};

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
