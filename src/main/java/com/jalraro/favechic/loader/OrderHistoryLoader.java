/*
 * Fetches the order history for a user id from the shop's XML endpoint and reports a list of
 * OrderHistory records through the BaseDataLoader callbacks. OrderHistoryParser parses the reply
 * on mExecutorService. It reads order elements found inside an orders element under the
 * ResponseXML root and always delivers an empty Bundle with the list. Network failures pass the
 * handler's error string to onLoadError, while parse failures pass the exception text.
 */
package com.jalraro.favechic.loader;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;

import com.jalraro.favechic.dao.OrderHistory;
import com.jalraro.favechic.http.FaveClient;
import com.jalraro.favechic.http.ParamsBuilder;
import com.jalraro.favechic.http.engine.AsyncHttpResponseHandler;
import com.jalraro.favechic.util.Logger;
import com.jalraro.favechic.util.PrefUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class OrderHistoryLoader extends BaseDataLoader<OrderHistory> {

	public OrderHistoryLoader(Context context) {
		super(context);
	}

	public void loadOrderHistories() {
		// Uses the stored login id, which must be a numeric string.
		loadOrderHistories(PrefUtils.getIdValue(mContext));
	}

	public void loadOrderHistories(String id) {

		// Long.valueOf throws NumberFormatException for a null or non-numeric id on the caller's
		// thread, before any request is sent.
		String sendParam = ParamsBuilder.buildIdOnlyParam(Long.valueOf(id));

		FaveClient.postWithXML(mContext, "http://www.shop.example/xbus/xmlorders.php",
				sendParam, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String response) {

						// The full response text is written to the debug log before parsing.
						Logger.log(Log.DEBUG, "Response:" + response);
						OrderHistoryParser myParser = new OrderHistoryParser(response);
						mExecutorService.execute(myParser);
					}

					@Override
					public void onFailure(Throwable error, String errString) {
						// Reports the handler's error string rather than the Throwable text.
						onLoadError(errString);
					}
				});
	}

	private class OrderHistoryParser extends BaseXMLParser {

		public OrderHistoryParser(String response) {
			super(response);
		}

		@Override
		protected void onParse(InputStream in) {
			XmlPullParser parser = Xml.newPullParser();
			try {

				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,
						false);
				parser.setInput(in, null);
				parser.nextTag();

				readResponse(parser);
			} catch (Exception e) {
				onError(e);
			}
		}

		@Override
		protected void onError(Exception e) {
			Logger.log(e);
			onLoadError(e.toString());
		}

		private void readResponse(XmlPullParser parser) throws Exception {
			List<OrderHistory> listData = new ArrayList<OrderHistory>();
			parser.require(XmlPullParser.START_TAG, null, "ResponseXML");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}

				// Only order elements nested inside orders are read; an order directly under
				// ResponseXML is skipped, and so are non-order children of orders.
				if (parser.getName().equals("orders")) {
					parser.require(XmlPullParser.START_TAG, null, "orders");
					while (parser.next() != XmlPullParser.END_TAG) {
						if (parser.getEventType() != XmlPullParser.START_TAG) {
							continue;
						}

						if (parser.getName().equals("order")) {
							listData.add(readOrder(parser));
						} else {
							skip(parser);
						}
					}
				} else {
					skip(parser);
				}

			}
			// The Bundle is always empty; with no orders, the empty list still counts as success.
			Bundle bundle = new Bundle();
			onLoadSucces(listData, bundle);
		}

		private OrderHistory readOrder(XmlPullParser parser) throws Exception {

			OrderHistory orderHistory = new OrderHistory();

			parser.require(XmlPullParser.START_TAG, null, "order");

			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}

				String mNode = parser.getName();

				// Child names are matched ignoring case, so OrderID and orderid both set the order
				// id, while the orders and order wrappers must match exactly.
				if (mNode.equalsIgnoreCase("orderid")) {
					orderHistory.setOrderID(readText(parser));
				} else if (mNode.equalsIgnoreCase("amount")) {
					orderHistory.setAmount(readText(parser));
				} else if (mNode.equalsIgnoreCase("currency")) {
					orderHistory.setCurrency(readText(parser));
				} else if (mNode.equalsIgnoreCase("orderdate")) {
					orderHistory.setOrderDate(readText(parser));
				} else if (mNode.equalsIgnoreCase("orderstatus")) {
					orderHistory.setOrderStatus(readText(parser));
				} else {
					skip(parser);
				}
			}
			// Fields with no matching element keep whatever values OrderHistory starts with.
			return orderHistory;
		}
	}

}
