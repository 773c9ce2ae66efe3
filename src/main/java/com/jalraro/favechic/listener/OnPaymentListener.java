/*
 * Reports that payment confirmation completed, with a flag saying whether it failed.
 */
package com.jalraro.favechic.listener;

public interface OnPaymentListener {

    void onPaymentConfirmCompleted(boolean isError);
}
