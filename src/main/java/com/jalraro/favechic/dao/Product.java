/*
 * A catalogue item with number, title, picture and price, made Parcelable so Android can pass it
 * between components. itemNo is written with writeValue so that a null Long survives the trip. The
 * other fields follow in a fixed order that the Parcel constructor reads back.
 */
package com.jalraro.favechic.dao;

import android.os.Parcel;
import android.os.Parcelable;

public class Product implements Parcelable {

	public static final Creator<Product> CREATOR = new Creator<Product>() {
		@Override
		public Product createFromParcel(Parcel in) {
			return new Product(in);
		}

		@Override
		public Product[] newArray(int size) {
			return new Product[size];
		}
	};

	/**
	 * Boxed, so it may be null.
	 */
	private Long itemNo;
	private String title;
	private String picture;
	private String price;

	public Product() {
	}

	protected Product(Parcel in) {
		// readValue with the Long class loader matches writeValue on the writing side and returns
		// null when null was written.
		itemNo = (Long) in.readValue(Long.class.getClassLoader());
		title = in.readString();
		picture = in.readString();
		price = in.readString();
	}

	public Long getItemNo() {
		return itemNo;
	}

	public void setItemNo(Long itemNo) {
		this.itemNo = itemNo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(itemNo);
		dest.writeString(title);
		dest.writeString(picture);
		dest.writeString(price);
	}
}
