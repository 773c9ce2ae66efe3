/*
 * Holds one fave moment: its item number, its description and the array of ImageMoment entries,
 * which is stored and returned by reference, as set.
 */
package com.jalraro.favechic.dao;

public class MomentDao {

	private Long itemNo;
	private String description;
	private ImageMoment[] imageMoments;

	public Long getItemNo() {
		return itemNo;
	}

	public void setItemNo(Long itemNo) {
		this.itemNo = itemNo;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ImageMoment[] getImageMoments() {
		return imageMoments;
	}

	public void setImageMoments(ImageMoment[] imageMoments) {
		this.imageMoments = imageMoments;
	}
}
