/*
 * Reports a product to the server with a one-letter reason code and signals whether the report was
 * accepted. No XML parser is used: the reply text is checked directly on the response callback.
 */
package com.jalraro.favechic.loader;

import android.content.Context;

import com.jalraro.favechic.http.FaveClient;
import com.jalraro.favechic.http.ParamsBuilder;
import com.jalraro.favechic.http.engine.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class ReportProductLoader extends BaseDataLoader<Object> {
	/**
	 * Codes meant for reportProduct's reason argument.
	 */
	public static final String REASON_DONT_LIKE = "d";
	public static final String REASON_SPAM = "s";
	public static final String REASON_RISK = "r";
	public static final String REASON_COPYRIGHT = "c";

	public ReportProductLoader( Context context) {
		super(context);
	}
	
	public void reportProduct(long id, long productID, String reason){
		String param = ParamsBuilder.buildReportParam(String.valueOf(id), String.valueOf(productID),reason);
		FaveClient.postWithXML(mContext, "http://reports.shopapp.example/app/xmlreportproduct.php", param, new AsyncHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				// Matches the exact substring, so a reply of "<Result> Success </Result>" with
				// spaces fails. On failure the whole reply text becomes the error message.
				if (content.contains("<Result>Success</Result>")) onLoadSucces(null, null);
				else onLoadError(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				onLoadError(String.valueOf(error));
			}
		});
	}
}
