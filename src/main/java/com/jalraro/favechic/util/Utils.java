/*
 * Hides the soft keyboard for a given view.
 */
package com.jalraro.favechic.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Utils {

	/**
	 * Any exception is swallowed, so a missing service or window token just leaves the keyboard as
	 * it is.
	 */
	public static void hideKeyboard(View inpEdit) {
		try {
			InputMethodManager imm = (InputMethodManager) inpEdit.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(inpEdit.getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

}
