/*
 * Image inside a moment, made of an id, a URL, x and y as ints and a status string; it is
 * parcelable, with its fields written and read in the same order.
 */
package com.jalraro.favechic.dao;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageMoment implements Parcelable {

	public static final Creator<ImageMoment> CREATOR = new Creator<ImageMoment>() {
		@Override
		public ImageMoment createFromParcel(Parcel in) {
			return new ImageMoment(in);
		}

		@Override
		public ImageMoment[] newArray(int size) {
			return new ImageMoment[size];
		}
	};

	private String imageID;
	private String url;
	/**
	 * imageX and imageY stay 0 unless their setters are called.
	 */
	private int imageX;
	private int imageY;
	private String imageStatus;

	public ImageMoment() {
	}

	/**
	 * Order must match writeToParcel (two strings, two ints, then a string); a mismatch shifts
	 * every later field.
	 */
	protected ImageMoment(Parcel in) {
		imageID = in.readString();
		url = in.readString();
		imageX = in.readInt();
		imageY = in.readInt();
		imageStatus = in.readString();
	}

	public void setImageID(String imageID) {
		this.imageID = imageID;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImageX(int imageX) {
		this.imageX = imageX;
	}

	public void setImageY(int imageY) {
		this.imageY = imageY;
	}

	public void setImageStatus(String imageStatus) {
		this.imageStatus = imageStatus;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imageID);
		dest.writeString(url);
		dest.writeInt(imageX);
		dest.writeInt(imageY);
		dest.writeString(imageStatus);
	}
}
