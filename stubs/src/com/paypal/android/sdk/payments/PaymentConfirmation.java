/*
 * Stand-in for com.paypal.android.sdk.payments.PaymentConfirmation of the PayPal Android SDK
 * (billing). The stand-in PaymentActivity never makes one; only a test builds one, from the JSON
 * that toJSONObject() gives back, e.g. {"response":{"id":"PAY-1","create_time":"2014-07-01T10:00:00Z"}},
 * and returns it under "com.paypal.android.sdk.paymentConfirmation".
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PaymentConfirmation implements Parcelable {

	private final JSONObject json;

	public PaymentConfirmation(JSONObject json) {
		this.json = json;
	}

	public JSONObject toJSONObject() {
		return json;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(json.toString());
	}
}
