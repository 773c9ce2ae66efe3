/*
 * Fetches the payment options and delivers them as a list of PaymentOption through the loader's
 * onLoadSucces. The request parameters come from ParamsBuilder using the context. The reply is
 * parsed on mExecutorService by PaymentOptionParser, and both network failures and parse failures
 * end in onLoadError.
 */
package com.jalraro.favechic.loader;

import android.content.Context;
import android.util.Xml;

import com.jalraro.favechic.dao.PaymentOption;
import com.jalraro.favechic.http.FaveClient;
import com.jalraro.favechic.http.ParamsBuilder;
import com.jalraro.favechic.http.engine.AsyncHttpResponseHandler;
import com.jalraro.favechic.util.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;

public class OrderReceivedLoader extends BaseDataLoader<PaymentOption> {

	public OrderReceivedLoader(Context context) {
		super(context);
	}

	public void loadPaymentOption() {
		String params = ParamsBuilder.buildPaymentOptionParam(mContext);
		FaveClient.postWithXML(mContext, "https://www.shop.example/xbus/xmlpaymentopt.php", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				PaymentOptionParser parser = new PaymentOptionParser(content);
				mExecutorService.execute(parser);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				onLoadError(String.valueOf(error));
			}

		});
	}

	private class PaymentOptionParser extends BaseXMLParser {

		public PaymentOptionParser(String response) {
			super(response);
		}

		@Override
		protected void onParse(InputStream in) {
			final XmlPullParser parser = Xml.newPullParser();
			try {
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				parser.setInput(in, null);
				parser.nextTag();
				readResponse(parser);
			} catch (Exception e) {
				onError(e);
			}
		}

		@Override
		protected void onError(Exception exception) {
			Logger.log(exception);
			onLoadError(exception.toString());
		}

		/**
		 * Read response xml data
		 * 
		 * @param parser
		 * @throws Exception
		 */
		private void readResponse(XmlPullParser parser) throws Exception {
			List<PaymentOption> listData = new ArrayList<PaymentOption>();

			// Each paymentopt child of ResponseXML becomes one PaymentOption, in reply order,
			// matched ignoring case; other children are skipped, and a reply with none still
			// reports success with an empty list.
			parser.require(XmlPullParser.START_TAG, null, "ResponseXML");
			while (parser.next() != XmlPullParser.END_TAG) {
				int event = parser.getEventType();
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equalsIgnoreCase("paymentopt"))
						listData.add(readPaymentOpt(parser));
					else
						skip(parser);
				}
			}
			onLoadSucces(listData, null);
		}

		/**
		 * Read payment option data from XML body
		 * 
		 * @param parser
		 * @return
		 * @throws Exception
		 */
		private PaymentOption readPaymentOpt(XmlPullParser parser) throws Exception {
			// Starts at the paymentopt start tag the caller stopped on and ends at its end tag;
			// for example, <type>card</type><payment>A</payment><payment>B</payment> gives type
			// card and payments [A, B].
			PaymentOption data = new PaymentOption();
			List<String> listPayment = new ArrayList<String>();
			while (parser.next() != XmlPullParser.END_TAG) {
				int event = parser.getEventType();
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equalsIgnoreCase("type"))
						data.setType(readText(parser));
					else if (name.equalsIgnoreCase("payment"))
						listPayment.add(readText(parser));
					else
						skip(parser);
				}
			}
			data.setPaymentList(listPayment);
			return data;
		}
	}
}
