/*
 * Splits product size text that mixes plain text with img tags, and compares menu entries by
 * category.
 */
package com.jalraro.favechic.util;

import android.util.Log;
import android.util.Pair;

import com.jalraro.favechic.dao.MenuDao;

import java.util.ArrayList;
import java.util.List;

public class ProductUtils {

	public static final boolean isContainImage(String sizeInfo) {
		return sizeInfo.contains("<img");
	}

	public static final Pair<String, List<String>> getImageAndSizeInfo(
			String rawSizeInfo) {
		// Removes p and br tags first, so only the img tags remain as markup to split on.
		String s = rawSizeInfo.replace("<p>", "").replace("<br>", "");
		// If the text has no "<img", indexOf returns -1 and substring(-1) throws, so callers must
		// check isContainImage first.
		int startIndex = s.indexOf("<img");
		String rawImages = s.substring(startIndex);
		String sizeInfo = s.substring(0, startIndex);
		List<String> listImages = new ArrayList<String>();
		while (isContainImage(rawImages)) {
			Logger.log(Log.INFO, "Raw images:" + rawImages);
			// Each tag ends at its first ">"; the rest of the string is fed back into the loop
			// until no "<img" remains.
			int lastIndex = rawImages.indexOf(">");
			listImages.add(getURLfromImageTag(rawImages.substring(0, lastIndex)));
			rawImages = rawImages.substring(lastIndex + 1);
		}
		return new Pair<String, List<String>>(sizeInfo, listImages);
	}

	/**
	 * Two null items count as the same, one null does not. Otherwise a match needs an equal menu
	 * id or an equal store, group and type, with case ignored.
	 */
	public static boolean isSameCategory(MenuDao item1, MenuDao item2) {
		if (item1 == null && item2 == null)
			return true;

		if (item1 == null || item2 == null)
			return false;

		return (item1.getMenuID() == item2.getMenuID())
				|| (item1.getStore().equalsIgnoreCase(item2.getStore())
						&& item1.getGroup().equalsIgnoreCase(item2.getGroup()) && item1
						.getType().equalsIgnoreCase(item2.getType()));
	}

	/**
	 * Returns everything after "<img src=" verbatim, so any quotes around the URL are kept. If
	 * that exact prefix is absent, indexOf is -1 and the text starts at index 8.
	 */
	public static final String getURLfromImageTag(String imageTag) {
		return imageTag.substring(imageTag.indexOf("<img src=") + "<img src="
				.length());
	}

}
