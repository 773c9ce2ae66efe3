/*
 * Stand-in for com.paypal.android.sdk.payments.PayPalConfiguration of the PayPal Android SDK
 * (billing): the settings handed to the stand-in PayPalService, which ignores them.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

public class PayPalConfiguration implements Parcelable {

	private String environment;
	private String clientId;

	public PayPalConfiguration environment(String environment) {
		this.environment = environment;
		return this;
	}

	public PayPalConfiguration clientId(String clientId) {
		this.clientId = clientId;
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(environment);
		dest.writeString(clientId);
	}
}
