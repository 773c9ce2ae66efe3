/*
 * Fills a row holder's title field from the row view passed as source, so each inflated row gets
 * its own lookup.
 */
package com.jalraro.favechic.profile;

import android.widget.TextView;

import butterknife.Views;

import com.jalraro.favechic.R;

public class CurrencySettingAct$SettingViewHolder$$ViewInjector {
  public static void inject(Views.Finder finder, CurrencySettingAct.SettingViewHolder target, Object source) {
    target.txtTitle = (TextView) finder.findById(source, R.id.txtTitle);
  }
}
