/*
 * Sends order requests to the shop's XML endpoints and turns each reply into callbacks.
 * loadOrderDetail and orderNow both hand the reply text to ItemParser on mExecutorService. That
 * parser builds one OrderDao and converts its money fields into the stored currency. It reports
 * through the caller's listener when one was given, or else through the loader's own onLoadSucces
 * or onLoadError. verifyDiscountCode hands its reply to VerifyDiscountParser, which reports a pass
 * flag and a discount id through VerifyDiscountListener. Listener calls made by the parsers are
 * posted through mHandler instead of being made on the parsing thread.
 */
package com.jalraro.favechic.loader;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.jalraro.favechic.dao.CartItem;
import com.jalraro.favechic.dao.OrderDao;
import com.jalraro.favechic.http.FaveClient;
import com.jalraro.favechic.http.ParamsBuilder;
import com.jalraro.favechic.http.engine.AsyncHttpResponseHandler;
import com.jalraro.favechic.listener.OnLoadListener;
import com.jalraro.favechic.util.Logger;
import com.jalraro.favechic.util.PrefUtils;
import com.jalraro.favechic.util.PriceUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;

public class OrderNowLoader extends BaseDataLoader<OrderDao> {

	public OrderNowLoader(Context context) {
		super(context);
	}

	/**
	 * Get order detail
	 * 
	 * @param orderID
	 *            The order id to get detail
	 * @param listener
	 *            The listener to be dispatched on load complete
	 */
	public void loadOrderDetail(String orderID, final OnLoadListener<OrderDao> listener) {
		// Copied into a final local so the anonymous handler can seed OrderDao with the requested
		// id; a reply that carries its own orderid tag replaces it.
		final String order = orderID;
		String params = ParamsBuilder.buildOrderIDOnly(orderID);
		FaveClient.postWithXML(mContext, "https://www.shop.example/xbus/xmlvieworder.php", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				Logger.log(Log.INFO, "Response:" + content);
				ItemParser itemParser = new ItemParser(content, order, listener);
				mExecutorService.execute(itemParser);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Called straight from the HTTP callback, not through mHandler, and with neither a
				// list nor the error.
				listener.onLoadFailed(null, null);
			}
		});
	}

	/**
	 * Places an order with the given shipping, contact and cart fields; the reply is parsed with
	 * no listener, so its outcome reaches whoever observes this loader through onLoadSucces or
	 * onLoadError.
	 */
	public void orderNow(int id, String address1, String address2, String city, String state, String code,
			String contact, String ordernote, String choice, String currcode, String itemarray, String discountCode,
			String discountID) {

		String params = ParamsBuilder.buildOrderNow(id, address1, address2, city, state, code, contact,
				ordernote, choice, currcode, itemarray, discountCode, discountID);
		FaveClient.postWithXML(mContext, "https://www.shop.example/xbus/xmlconfirmnew.php", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				// Leading whitespace is removed because XML allows nothing before an XML
				// declaration.
				String body = content.trim();
				ItemParser itemXMLParser = new ItemParser(body);
				mExecutorService.execute(itemXMLParser);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// String.valueOf turns a null error into the text "null" instead of throwing.
				onLoadError(String.valueOf(error));
			}
		});
	}

	/**
	 * Checks a discount code against the payable amount for the stored customer id and currency;
	 * the answer arrives later through listener.onDiscountVerified.
	 */
	public void verifyDiscountCode(String discountCode, String payable, final VerifyDiscountListener listener) {
		String currency = PrefUtils.getCurrency(mContext);
		String customerId = PrefUtils.getIdValue(mContext);

		String params = ParamsBuilder.buildVerifyDiscount(customerId, currency, discountCode, payable);
		FaveClient.postWithXML(mContext, "https://www.shop.example/xbus/xmlverifydiscount.php", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				VerifyDiscountParser parser = new VerifyDiscountParser(content, listener);
				mExecutorService.execute(parser);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// A failed request is only logged; the discount listener is not called in this
				// case.
				Logger.log(error);
			}
		});
	}

	// ///////////////////////////////////////////////////////////////////////
	// Private Class
	// //////////////////////////////////////////////////////////////////////

	private class ItemParser extends BaseXMLParser {
		/**
		 * Null when the parser was built for orderNow, so results go through the loader's own
		 * callbacks instead.
		 */
		private OnLoadListener<OrderDao> mLoadListener;
		private String mOrderID;

		public ItemParser(String response) {
			super(response);
		}

		public ItemParser(String response, String orderID, OnLoadListener<OrderDao> listener) {
			super(response);
			mLoadListener = listener;
			mOrderID = orderID;
		}

		@Override
		protected void onParse(InputStream in) {
			final XmlPullParser parser = Xml.newPullParser();
			try {
				// With namespaces off, tag names are matched exactly as written, prefix included.
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				parser.setInput(in, null);
				// Moves to the root start tag, passing over the prolog and whitespace, so
				// readResponse can require ResponseXML.
				parser.nextTag();
				readResponse(parser);
			} catch (Exception e) {
				onError(e);
			}
		}

		@Override
		protected void onError(Exception exception) {
			Logger.log(exception);
			onFailed(exception.toString(), exception);
		}

		/**
		 * Tells the order-detail listener when one was given, else the loader's own listener. The
		 * listener gets no list or message on failure; only the path without a listener passes
		 * the error text.
		 */
		private void onFailed(String error, final Exception exception) {
			if (mLoadListener != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mLoadListener.onLoadFailed(null, exception);
					}
				});
			} else {
				onLoadError(error);
			}
		}

		/**
		 * Read response xml data
		 * 
		 * @param parser
		 * @throws Exception
		 */
		private void readResponse(XmlPullParser parser) throws Exception {
			// The currency code and conversion factor are read once per reply and used for all
			// three money fields below.
			String currCode = PrefUtils.getCurrency(mContext);
			float conRate = PrefUtils.getCurrFactor(mContext);

			OrderDao data = new OrderDao();
			data.setOrderid(mOrderID);
			// Throws if the root is not ResponseXML; onParse hands the throw to onError.
			parser.require(XmlPullParser.START_TAG, null, "ResponseXML");
			// The loop ends at the first END_TAG the parser returns, which is the closing
			// ResponseXML tag only if every child start tag is fully consumed by readText,
			// readTransaction or skip.
			while (parser.next() != XmlPullParser.END_TAG) {
				int event = parser.getEventType();
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equals("customerid")) {
						data.setCustomerid(readText(parser));
					} else if (name.equals("name")) {
						data.setName(readText(parser));
					} else if (name.equals("first_name")) {
						data.setFirst_name(readText(parser));
					} else if (name.equals("last_name")) {
						data.setLast_name(readText(parser));
					} else if (name.equals("address1")) {
						data.setAddress1(readText(parser));
					} else if (name.equals("address2")) {
						data.setAddress2(readText(parser));
					} else if (name.equals("city")) {
						data.setCity(readText(parser));
					} else if (name.equals("state")) {
						data.setState(readText(parser));
					} else if (name.equals("country")) {
						data.setCountry(readText(parser));
					} else if (name.equals("contact")) {
						data.setContact(readText(parser));
					} else if (name.equals("ordernote")) {
						data.setOrdernote(readText(parser));
					} else if (name.equals("choice")) {
						data.setChoice(readText(parser));
					} else if (name.equals("currcode")) {
						data.setCurrcode(readText(parser));
					} else if (name.equals("transaction")) {
						data.setCartItems(readTransaction(parser));
					} else if (name.equals("shipfee")) {
						String shipFeeUSD = readText(parser);
						// The amount from the reply goes through PriceUtils.getActualPrice with
						// the stored factor and code; itemsprice and payable use the same call.
						String shipFeeActual = PriceUtils.getActualPrice(shipFeeUSD, conRate, currCode, false);
						data.setShipfee(shipFeeActual);
					} else if (name.equals("itemsprice")) {
						String itemsPriceUSD = readText(parser);
						String subTotal = PriceUtils.getActualPrice(itemsPriceUSD, conRate, currCode, false);
						data.setItemsprice(subTotal);
					} else if (name.equals("payable")) {
						String payableUSD = readText(parser);
						String payable = PriceUtils.getActualPrice(payableUSD, conRate, currCode, false);
						data.setPayable(payable);
					} else if (name.equals("orderid")) {
						data.setOrderid(readText(parser));
					} else if (name.equals("Result")) {
						data.setResult(readText(parser));
					} else if (name.equals("Error")) {
						data.setError(readText(parser));
					} else if (name.equals("id")) {
						data.setId(readText(parser));
					} else if (name.equals("priceusd")) {
						data.setPriceUSD(readText(parser));
					} else if (name.equals("discount")) {
						data.setDiscount(readText(parser));
					} else {
						skip(parser);
					}
				}
			}
			// The order is listed only when it has an order id and no Error tag. For example,
			// Result Success with orderid 123 gives one item, while a Success reply that also has
			// an Error arrives as an empty list.
			final List<OrderDao> listOrder = new ArrayList<OrderDao>();
			if (data.getOrderid() != null && data.getError() == null)
				listOrder.add(data);
			// Result must equal "Success" exactly, case included; any other text, or no Result
			// tag, takes the failure path with the Error text, which may be null.
			if ("Success".equals(data.getResult())) {
				if (mLoadListener != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mLoadListener.onLoadSucces(listOrder, null);
						}
					});
				} else {
					onLoadSucces(listOrder, null);
				}
			} else {
				onFailed(data.getError(), null);
			}
		}

		/**
		 * Read cart item data
		 * 
		 * @param parser
		 * @return
		 * @throws Exception
		 */
		private List<CartItem> readTransaction(XmlPullParser parser) throws Exception {
			List<CartItem> listData = new ArrayList<CartItem>();
			// One CartItem is built for the whole transaction element, and tags are matched
			// ignoring case. Repeated qty or ordernote tags overwrite the earlier value. For
			// example, <qty>2</qty><ordernote>gift</ordernote> returns a one-item list with qty 2
			// and note gift.
			CartItem data = new CartItem();
			parser.require(XmlPullParser.START_TAG, null, "transaction");

			while (parser.next() != XmlPullParser.END_TAG) {
				int event = parser.getEventType();
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equalsIgnoreCase("qty")) {
						// Throws NumberFormatException on empty or non-numeric qty, which fails
						// the whole response.
						data.setQty(Integer.valueOf(readText(parser)));
					} else if (name.equalsIgnoreCase("ordernote")) {
						data.setOrderNote(readText(parser));
					} else {
						skip(parser);
					}
				}
			}
			listData.add(data);
			return listData;
		}
	}

	private class VerifyDiscountParser extends BaseXMLParser {

		/**
		 * Kept as fields, not locals, so the Runnable posted at the end can read them;
		 * readResponse resets both first.
		 */
		private boolean result;
		private String id;
		private VerifyDiscountListener mDiscountListener;

		public VerifyDiscountParser(String response, VerifyDiscountListener listener) {
			super(response);
			mDiscountListener = listener;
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
				// A parse exception is logged here, and neither onError nor the discount listener
				// is called.
				Logger.log(e);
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
			id = null;
			result = false;
			parser.require(XmlPullParser.START_TAG, null, "ResponseXML");
			while (parser.next() != XmlPullParser.END_TAG) {
				int event = parser.getEventType();
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equals("Result")) {
						String text = readText(parser);
						// Any case of "success" counts, such as "SUCCESS"; other text or a missing
						// Result tag leaves result false.
						result = text.equalsIgnoreCase("success");
					} else if (name.equals("discountid")) {
						id = readText(parser);
					} else {
						skip(parser);
					}
				}
			}
			// For example, <Result>Success</Result><discountid>7</discountid> gives (true, "7");
			// id stays null when no discountid tag is present.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mDiscountListener.onDiscountVerified(result, id);
				}
			});
		}
	}

	/**
	 * Receives the verification outcome: done is true only for a success Result, and discountId is
	 * the reply's discountid text or null.
	 */
	public interface VerifyDiscountListener {
		public void onDiscountVerified(boolean done, String discountId);
	}
}
