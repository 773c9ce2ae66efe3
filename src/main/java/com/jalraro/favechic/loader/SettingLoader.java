/*
 * Reads and changes account settings on the server and mirrors the returned currency into
 * PrefUtils. loadCurrency and setCurrency both pass the ResponseXML reply to CurrencyLoadParser.
 * That parser stores the currency factor and, when the code has changed, the new code plus a
 * settings-changed flag. setLanguage does not parse its reply; it only reports whether the request
 * succeeded. Outcomes of setCurrency and setLanguage go to the optional OnSettingLoaderListener.
 */
package com.jalraro.favechic.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.jalraro.favechic.http.FaveClient;
import com.jalraro.favechic.http.ParamsBuilder;
import com.jalraro.favechic.http.engine.AsyncHttpResponseHandler;
import com.jalraro.favechic.util.Logger;
import com.jalraro.favechic.util.PrefUtils;

import java.io.InputStream;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;

public class SettingLoader extends BaseLoader {

	/**
	 * May be null; all four callbacks that use it check for null first.
	 */
	private OnSettingLoaderListener mListener;

	public SettingLoader(Context context) {
		super(context);
	}

	public void setListener(OnSettingLoaderListener l) {
		mListener = l;
	}

	public void loadCurrency(long id) {
		String param = ParamsBuilder.buildIdOnlyParam(id);

		FaveClient.postWithXML(mContext,
				"http://www.shop.example/xbus/xmlloadcurrency.php", param,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						CurrencyLoadParser readerXMLParser = new CurrencyLoadParser(
								content);
						// Parses in the background and never notifies the listener, so the only
						// visible result of loadCurrency is the updated preferences.
						mExecutorService.execute(readerXMLParser);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						
					}
				});
	}

	public void setCurrency(long id, String currCode) {
		String param = ParamsBuilder.buildSetCurrencyParam(id, currCode);

		FaveClient.postWithXML(mContext,
				"http://www.shop.example/xbus/xmlsetcurrency.php", param,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						CurrencyLoadParser readerXMLParser = new CurrencyLoadParser(
								content);
						// run is called directly on this thread, so the preferences are already
						// written when the listener is told true. That true reflects the
						// successful request, not the outcome of parsing.
						readerXMLParser.run();
						if(mListener != null){
							mListener.onLoadComplete(true);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						if(mListener != null){
							mListener.onLoadComplete(false);
						}
					}
				});
	}

	public void setLanguage(long id, String languagecode) {
		String param = ParamsBuilder.buildSetLanguage(id, languagecode);

		FaveClient.postWithXML(mContext,
				"http://www.shop.example/xbus/xmlsetlanguage.php", param,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						// The reply body is ignored; success means only that the request itself
						// succeeded.
						if(mListener != null){
							mListener.onLoadComplete(true);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						if(mListener != null){
							mListener.onLoadComplete(false);
						}
					}
				});
	}

	private class CurrencyLoadParser extends BaseXMLParser {

		public CurrencyLoadParser(String response) {
			super(response);
		}

		@Override
		protected void onParse(InputStream inputStream) {
			XmlPullParser xmlPullParser = Xml.newPullParser();
			try {
				xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				xmlPullParser.setInput(inputStream, null);
				xmlPullParser.nextTag();
				readResponse(xmlPullParser);
			} catch (Exception e) {
				// Exceptions are only logged. Preference values written before the failing element
				// remain stored.
				Logger.log(e);
			}
		}

		private void readResponse(XmlPullParser parser) throws Exception {
			parser.require(XmlPullParser.START_TAG, null, "ResponseXML");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}

				if (parser.getName().equals("currcode")) {
					String newCurrcode = readText(parser);
					String oldCurrcode = PrefUtils.getCurrency(mContext);
					// Example: stored "usd" with new "USD" changes nothing, while stored "USD"
					// with new "EUR" sets the changed flag and saves "EUR". If the stored value is
					// empty, the new code is not saved at all.
					if (!TextUtils.isEmpty(oldCurrcode)
							&& !newCurrcode.equalsIgnoreCase(oldCurrcode)) {
						PrefUtils.setSettingChanged(mContext, true);
						PrefUtils.setCurrency(mContext, newCurrcode);
					}
				} else if (parser.getName().equals("currfactor")) {
					// Written every time the element appears, regardless of currcode. Non-numeric
					// text makes Float.valueOf throw, and onParse catches and logs that.
					PrefUtils.setCurrFactor(mContext,
							Float.valueOf(readText(parser)));
				} else {
					skip(parser);
				}
			}
		}
	}

	public interface OnSettingLoaderListener {
		void onLoadComplete(boolean isSuccess);
	}
}
