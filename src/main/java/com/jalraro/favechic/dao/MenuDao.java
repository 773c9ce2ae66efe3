/*
 * Menu entry with a title, group, store, type, icon and an optional numeric id, parcelable so it
 * can be handed to other screens. The five strings are written and read first, in one order, then
 * menuID through writeValue, which keeps a null id null rather than 0.
 */
package com.jalraro.favechic.dao;

import android.os.Parcel;
import android.os.Parcelable;

public class MenuDao implements Parcelable {

	public static final Creator<MenuDao> CREATOR = new Creator<MenuDao>() {
		@Override
		public MenuDao createFromParcel(Parcel in) {
			return new MenuDao(in);
		}

		@Override
		public MenuDao[] newArray(int size) {
			return new MenuDao[size];
		}
	};

	private String title;
	private String group;
	private String store;
	private String type;
	private String icon;
	/**
	 * An Integer wrapper, so an entry may carry no id at all.
	 */
	private Integer menuID;

	public MenuDao() {
	}

	protected MenuDao(Parcel in) {
		title = in.readString();
		group = in.readString();
		store = in.readString();
		type = in.readString();
		icon = in.readString();
		// Cast back to Integer; a null that was written reads back as null.
		menuID = (Integer) in.readValue(Integer.class.getClassLoader());
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getStore() {
		return store;
	}

	public void setStore(String store) {
		this.store = store;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public Integer getMenuID() {
		return menuID;
	}

	public void setMenuID(Integer menuID) {
		this.menuID = menuID;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(group);
		dest.writeString(store);
		dest.writeString(type);
		dest.writeString(icon);
		dest.writeValue(menuID);
	}
}
