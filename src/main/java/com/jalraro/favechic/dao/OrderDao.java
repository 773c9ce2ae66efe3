/*
 * Carries an order as strings: customer, delivery address, choices, server reply and price totals,
 * plus its cart items. It is Parcelable, so Android can pass it between components. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, ending with the
 * typed cart list. The two must change together, or every later field is read into the wrong
 * place.
 */
package com.jalraro.favechic.dao;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

public class OrderDao implements Parcelable {

	/**
	 * Android uses this to rebuild an order from a Parcel and to make typed arrays of orders.
	 */
	public static final Creator<OrderDao> CREATOR = new Creator<OrderDao>() {
		@Override
		public OrderDao createFromParcel(Parcel in) {
			return new OrderDao(in);
		}

		@Override
		public OrderDao[] newArray(int size) {
			return new OrderDao[size];
		}
	};

	/**
	 * Prices and totals are strings too, so this class does no number parsing or formatting.
	 */
	private String customerid;
	private String name;
	private String first_name;
	private String last_name;
	private String address1;
	private String address2;
	private String city;
	private String state;
	private String country;
	private String contact;
	private String ordernote;
	private String choice;
	private String currcode;
	private String orderid;
	private String result;
	private String error;
	private String id;
	private String priceUSD;
	private String discount;
	private String shipfee;
	private String itemsprice;
	private String payable;
	/**
	 * Written as a typed list of CartItem. A null list is written and read back as null.
	 */
	private List<CartItem> cartItems;

	/**
	 * Lets callers build an order with setters, alongside the Parcel constructor.
	 */
	public OrderDao() {
	}

	/**
	 * Mirrors writeToParcel field for field. readString gives back null where null was written.
	 */
	protected OrderDao(Parcel in) {
		customerid = in.readString();
		name = in.readString();
		first_name = in.readString();
		last_name = in.readString();
		address1 = in.readString();
		address2 = in.readString();
		city = in.readString();
		state = in.readString();
		country = in.readString();
		contact = in.readString();
		ordernote = in.readString();
		choice = in.readString();
		currcode = in.readString();
		orderid = in.readString();
		result = in.readString();
		error = in.readString();
		id = in.readString();
		priceUSD = in.readString();
		discount = in.readString();
		shipfee = in.readString();
		itemsprice = in.readString();
		payable = in.readString();
		// CartItem.CREATOR rebuilds each element of the list.
		cartItems = in.createTypedArrayList(CartItem.CREATOR);
	}

	/**
	 * The fields from customerid to currcode, and id, have setters but no getters here. They can
	 * be filled but not read through this class, yet writeToParcel still carries them.
	 */
	public void setCustomerid(String customerid) {
		this.customerid = customerid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setOrdernote(String ordernote) {
		this.ordernote = ordernote;
	}

	public void setChoice(String choice) {
		this.choice = choice;
	}

	public void setCurrcode(String currcode) {
		this.currcode = currcode;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPriceUSD() {
		return priceUSD;
	}

	public void setPriceUSD(String priceUSD) {
		this.priceUSD = priceUSD;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getShipfee() {
		return shipfee;
	}

	public void setShipfee(String shipfee) {
		this.shipfee = shipfee;
	}

	public String getItemsprice() {
		return itemsprice;
	}

	public void setItemsprice(String itemsprice) {
		this.itemsprice = itemsprice;
	}

	public String getPayable() {
		return payable;
	}

	public void setPayable(String payable) {
		this.payable = payable;
	}

	public List<CartItem> getCartItems() {
		return cartItems;
	}

	public void setCartItems(List<CartItem> cartItems) {
		this.cartItems = cartItems;
	}

	@Override
	public int describeContents() {
		// Nothing in the parcel is a file descriptor, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same order as the Parcel constructor reads. flags is not used.
		dest.writeString(customerid);
		dest.writeString(name);
		dest.writeString(first_name);
		dest.writeString(last_name);
		dest.writeString(address1);
		dest.writeString(address2);
		dest.writeString(city);
		dest.writeString(state);
		dest.writeString(country);
		dest.writeString(contact);
		dest.writeString(ordernote);
		dest.writeString(choice);
		dest.writeString(currcode);
		dest.writeString(orderid);
		dest.writeString(result);
		dest.writeString(error);
		dest.writeString(id);
		dest.writeString(priceUSD);
		dest.writeString(discount);
		dest.writeString(shipfee);
		dest.writeString(itemsprice);
		dest.writeString(payable);
		dest.writeTypedList(cartItems);
	}
}
