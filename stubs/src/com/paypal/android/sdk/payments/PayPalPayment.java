/*
 * Stand-in for com.paypal.android.sdk.payments.PayPalPayment of the PayPal Android SDK (billing):
 * the payment handed to the stand-in PaymentActivity.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * Holds a payment's amount, currency code, description and intent, and parcels them as four
 * strings.
 */
public class PayPalPayment implements Parcelable {

	private final BigDecimal amount;
	private final String currencyCode;
	private final String shortDescription;
	private final String paymentIntent;

	public PayPalPayment(BigDecimal amount, String currencyCode, String shortDescription,
			String paymentIntent) {
		this.amount = amount;
		this.currencyCode = currencyCode;
		this.shortDescription = shortDescription;
		this.paymentIntent = paymentIntent;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(amount.toPlainString());
		dest.writeString(currencyCode);
		dest.writeString(shortDescription);
		dest.writeString(paymentIntent);
	}
}
