/*
 * Fills OrderHistoryFragment's txtNoData, mProgressBar and mContentLayout by looking up ids
 * txtNoData, pbLoad and lyContent in source through the finder and casting the results.
 */
package com.jalraro.favechic.fragment;

import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Views;

import com.jalraro.favechic.R;

public class OrderHistoryFragment$$ViewInjector {
    public static void inject(Views.Finder finder, final OrderHistoryFragment target, Object source) {
        target.txtNoData = (TextView) finder.findById(source, R.id.txtNoData);
        target.mProgressBar = (ProgressBar) finder.findById(source, R.id.pbLoad);
        target.mContentLayout = (TableLayout) finder.findById(source, R.id.lyContent);
    }
}
