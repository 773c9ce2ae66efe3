/*
 * User entry of a feed or search list, with an optional array of Product items and two follow
 * flags, parcelable for passing between screens. writeToParcel and the Parcel constructor handle
 * the ten fields in the same order. The Product array is written as a typed array and the booleans
 * as single bytes.
 */
package com.jalraro.favechic.dao;

import android.os.Parcel;
import android.os.Parcelable;

public class FeedDao implements Parcelable {

	public static final Creator<FeedDao> CREATOR = new Creator<FeedDao>() {
		@Override
		public FeedDao createFromParcel(Parcel in) {
			return new FeedDao(in);
		}

		@Override
		public FeedDao[] newArray(int size) {
			return new FeedDao[size];
		}
	};

	/**
	 * Numeric user id, which FeedListAdapter reads; SearchActivity fills it from the string id for
	 * e-mail matches.
	 */
	private long fid;
	private String id;
	private String customerID;
	private String name;
	private String face;
	private String email;
	private String status;
	/**
	 * Stays null if never set; writeTypedArray writes a null marker that createTypedArray reads
	 * back as null.
	 */
	private Product[] products;
	private boolean followLiked;
	private boolean followingLiked;

	public FeedDao() {
	}

	protected FeedDao(Parcel in) {
		fid = in.readLong();
		id = in.readString();
		customerID = in.readString();
		name = in.readString();
		face = in.readString();
		email = in.readString();
		status = in.readString();
		products = in.createTypedArray(Product.CREATOR);
		// A byte of 1 means true, and any nonzero byte reads as true.
		followLiked = in.readByte() != 0;
		followingLiked = in.readByte() != 0;
	}

	public long getFid() {
		return fid;
	}

	public void setFid(long fid) {
		this.fid = fid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCustomerID() {
		return customerID;
	}

	public void setCustomerID(String customerID) {
		this.customerID = customerID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Product[] getProducts() {
		return products;
	}

	public void setProducts(Product[] products) {
		this.products = products;
	}

	public boolean getFollowLiked() {
		return followLiked;
	}

	public void setFollowLiked(boolean followLiked) {
		this.followLiked = followLiked;
	}

	public void setFollowingLiked(boolean followingLiked) {
		this.followingLiked = followingLiked;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(fid);
		dest.writeString(id);
		dest.writeString(customerID);
		dest.writeString(name);
		dest.writeString(face);
		dest.writeString(email);
		dest.writeString(status);
		// The flags are passed on so each Product is written with the same flags.
		dest.writeTypedArray(products, flags);
		dest.writeByte((byte) (followLiked ? 1 : 0));
		dest.writeByte((byte) (followingLiked ? 1 : 0));
	}
}
