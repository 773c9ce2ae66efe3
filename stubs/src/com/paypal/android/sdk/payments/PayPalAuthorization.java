/*
 * Stand-in for com.paypal.android.sdk.payments.PayPalAuthorization of the PayPal Android SDK
 * (billing). Nothing in the app starts a future-payment request, so nothing makes one: it declares
 * only what OrderReceived reads of one.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcelable;

import org.json.JSONObject;

public abstract class PayPalAuthorization implements Parcelable {

	public abstract JSONObject toJSONObject();

	public abstract String getAuthorizationCode();
}
