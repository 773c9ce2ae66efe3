/*
 * Stand-in for com.paypal.android.sdk.payments.PaymentActivity of the PayPal Android SDK (billing).
 * It always answers unpaid: RESULT_CANCELED, no confirmation.
 */
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.os.Bundle;

public class PaymentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
