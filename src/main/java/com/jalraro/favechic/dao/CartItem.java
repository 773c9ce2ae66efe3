/*
 * Cart line holding a quantity and an order note, parcelable so it can travel in intents or
 * bundles.
 */
package com.jalraro.favechic.dao;

import android.os.Parcel;
import android.os.Parcelable;

public class CartItem implements Parcelable {

	public static final Creator<CartItem> CREATOR = new Creator<CartItem>() {
		@Override
		public CartItem createFromParcel(Parcel in) {
			return new CartItem(in);
		}

		@Override
		public CartItem[] newArray(int size) {
			return new CartItem[size];
		}
	};

	private int qty;
	private String orderNote;

	public CartItem() {
	}

	/**
	 * Fields are read in the order writeToParcel writes them, quantity then note; changing one
	 * order without the other mixes up the values.
	 */
	protected CartItem(Parcel in) {
		qty = in.readInt();
		orderNote = in.readString();
	}

	public void setQty(int qty) {
		this.qty = qty;
	}

	public String getOrderNote() {
		return orderNote;
	}

	public void setOrderNote(String orderNote) {
		this.orderNote = orderNote;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(qty);
		dest.writeString(orderNote);
	}
}
