/*
 * Groups StoreCategory entries under a title and icon; of its fields, only the entry list has a
 * getter.
 */
package com.jalraro.favechic.dao;

import java.util.List;

public class CategoryDao {

	private String title;
	private String icon;
	private List<StoreCategory> categoryDaos;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public List<StoreCategory> getCategoryDaos() {
		return categoryDaos;
	}

	public void setCategoryDaos(List<StoreCategory> categoryDaos) {
		this.categoryDaos = categoryDaos;
	}
}
