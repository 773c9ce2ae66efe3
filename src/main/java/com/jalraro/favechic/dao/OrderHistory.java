/*
 * One row of order history, with id, amount, currency, date and status all kept as strings.
 * currency has a setter but no getter, so it can be filled but not read through this class.
 */
package com.jalraro.favechic.dao;

public class OrderHistory {

	private String orderID;
	private String amount;
	private String currency;
	private String orderDate;
	private String orderStatus;

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
}
