/*
 * Binds each view of the shop layout to its field on a ShopFragment target by looking up the
 * resource ID in the source through the finder and casting it to the field's type. Some IDs land
 * in fields with other names: lyDrawer fills lySearchDrawer, lvContent fills the GridView and
 * lvMenu fills the banner ListView.
 */
package com.jalraro.favechic.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Views;

import com.jalraro.favechic.R;

public class ShopFragment$$ViewInjector {
  public static void inject(Views.Finder finder, final com.jalraro.favechic.fragment.ShopFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.inpQuery);
    target.inpQuery = (EditText) view;
    view = finder.findById(source, R.id.lyDrawer);
    target.lySearchDrawer = view;
    view = finder.findById(source, R.id.lyContainer);
    target.mContainer = view;
    view = finder.findById(source, R.id.btnSearch);
    target.btnSearch = (ImageButton) view;
    view = finder.findById(source, R.id.txtNoData);
    target.txtNoData = (TextView) view;
    view = finder.findById(source, R.id.pbLoad);
    target.mProgressBar = (ProgressBar) view;
    view = finder.findById(source, R.id.lvContent);
    target.mGridView = (GridView) view;
    view = finder.findById(source, R.id.lvMenu);
    target.lvBanner = (ListView) view;
  }
}
