/*
 * Reports a completed payment to the shop's payment endpoint and tells the registered
 * OnPaymentListener whether the request went through.
 */
package com.jalraro.favechic.loader;

import android.content.Context;

import com.jalraro.favechic.http.FaveClient;
import com.jalraro.favechic.http.ParamsBuilder;
import com.jalraro.favechic.http.engine.AsyncHttpResponseHandler;
import com.jalraro.favechic.listener.OnPaymentListener;
import com.jalraro.favechic.util.Logger;
import com.jalraro.favechic.util.OrderUtils;

import org.apache.http.Header;

public class PaymentLoader extends BaseLoader {

	/**
	 * Optional; when it is unset, the outcome of loadAfterPayment is dropped, so it must be set
	 * before the reply arrives.
	 */
	private OnPaymentListener mListener;

	public PaymentLoader(Context context) {
		super(context);
	}

	public void loadAfterPayment(String orderID, String hash, String txToken, String paymentDate, String gross) {
		// The currency comes from OrderUtils.getPaypalCurrency rather than the currency preference
		// used by the other loaders.
		String currency = OrderUtils.getPaypalCurrency(mContext);
		String params = ParamsBuilder.buildAfterPayment(orderID, hash, txToken, paymentDate, gross, currency);
		FaveClient.postWithXML(mContext, "https://www.shop.example/xbus/xmlpayment.php", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				// Any successful HTTP reply counts as confirmed; the body is not parsed.
				if (mListener != null)
					mListener.onPaymentConfirmCompleted(true);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Logger.log(error);
				if (mListener != null)
					mListener.onPaymentConfirmCompleted(false);
			}

		});
	}

	public void setPaymentListener(OnPaymentListener listener) {
		mListener = listener;
	}

}
