/*
 * Groups what a product page shows: the base Product, picture addresses, option name-value pairs,
 * label elements, size text and specification lines. It holds references only. Arrays and the list
 * are stored and returned as given, so a caller's later changes show through.
 */
package com.jalraro.favechic.dao;

import java.util.List;

public class ProductDetail {

	private Product product;
	private String[] pictures;
	private OptionInfo[] infos;
	private List<LabelElement> labelElements;
	private String sizeInfo;
	private String[] itemSpec;

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public String[] getPictures() {
		return pictures;
	}

	public void setPictures(String[] pictures) {
		this.pictures = pictures;
	}

	public OptionInfo[] getInfos() {
		return infos;
	}

	public void setInfos(OptionInfo[] infos) {
		this.infos = infos;
	}

	public List<LabelElement> getLabelElements() {
		return labelElements;
	}

	public void setLabelElements(List<LabelElement> labelElements) {
		this.labelElements = labelElements;
	}

	public String getSizeInfo() {
		return sizeInfo;
	}

	public void setSizeInfo(String sizeInfo) {
		this.sizeInfo = sizeInfo;
	}

	public String[] getItemSpec() {
		return itemSpec;
	}

	public void setItemSpec(String[] itemSpec) {
		this.itemSpec = itemSpec;
	}
}
