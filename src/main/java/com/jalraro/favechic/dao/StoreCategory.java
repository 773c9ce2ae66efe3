/*
 * Describes a store entry by title, group, icon, store, banner, type and its menus array, which is
 * kept by reference. type has a getter but no setter, so it stays null unless it is filled some
 * other way.
 */
package com.jalraro.favechic.dao;

public class StoreCategory {

	private String storeTitle;
	private String group;
	private String icon;
	private String store;
	private String banner;
	private String type;
	private MenuDao[] menus;

	public String getStoreTitle() {
		return storeTitle;
	}

	public void setStoreTitle(String storeTitle) {
		this.storeTitle = storeTitle;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getStore() {
		return store;
	}

	public void setStore(String store) {
		this.store = store;
	}

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public String getType() {
		return type;
	}

	public MenuDao[] getMenus() {
		return menus;
	}

	public void setMenus(MenuDao[] menus) {
		this.menus = menus;
	}
}
