/*
 * Stand-in for com.paypal.android.sdk.payments.PayPalAuthorization of the PayPal Android SDK
 * (billing). Nothing in the app starts a future-payment request, so nothing makes one; a test may
 * build one from the JSON that toJSONObject() gives back, the code being at response.code.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPalAuthorization implements Parcelable {

	private final JSONObject json;

	public PayPalAuthorization(JSONObject json) {
		this.json = json;
	}

	public JSONObject toJSONObject() {
		return json;
	}

	public String getAuthorizationCode() {
		JSONObject response = json.optJSONObject("response");
		return response == null ? null : response.optString("code", null);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(json.toString());
	}

	public static final Creator<PayPalAuthorization> CREATOR = new Creator<PayPalAuthorization>() {
		@Override
		public PayPalAuthorization createFromParcel(Parcel source) {
			try {
				return new PayPalAuthorization(new JSONObject(source.readString()));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public PayPalAuthorization[] newArray(int size) {
			return new PayPalAuthorization[size];
		}
	};
}
