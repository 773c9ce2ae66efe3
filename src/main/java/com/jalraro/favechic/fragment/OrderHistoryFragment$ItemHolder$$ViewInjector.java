/*
 * Fills an ItemHolder's four text views from source; field names differ from ids, so txtStatus
 * comes from txtContent, txtAmount from txtCaption and txtId from txtTitle.
 */
package com.jalraro.favechic.fragment;

import android.widget.TextView;

import butterknife.Views;

import com.jalraro.favechic.R;

public class OrderHistoryFragment$ItemHolder$$ViewInjector {
    public static void inject(Views.Finder finder, final OrderHistoryFragment.ItemHolder target, Object source) {
        target.txtDate = (TextView) finder.findById(source, R.id.txtDate);
        target.txtStatus = (TextView) finder.findById(source, R.id.txtContent);
        target.txtAmount = (TextView) finder.findById(source, R.id.txtCaption);
        target.txtId = (TextView) finder.findById(source, R.id.txtTitle);
    }
}
