/*
 * A payment type with the list of payment entries under it. The list is stored and returned by
 * reference.
 */
package com.jalraro.favechic.dao;

import java.util.List;

public class PaymentOption {

	private String type;
	private List<String> paymentList;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<String> getPaymentList() {
		return paymentList;
	}

	public void setPaymentList(List<String> paymentList) {
		this.paymentList = paymentList;
	}
}
