/*
 * Reports a chosen menu category with its extras, or a return to the start page.
 */
package com.jalraro.favechic.listener;

import android.os.Bundle;

import com.jalraro.favechic.dao.MenuDao;

public interface OnCategorySelectedListener {

    void onCategorySelected(MenuDao menuDao, Bundle extras);

    void onStartPageSelected();

}
