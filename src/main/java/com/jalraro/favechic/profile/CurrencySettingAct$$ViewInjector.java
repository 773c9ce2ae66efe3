/*
 * Binds the currency list view into the activity's lvContent field by its resource ID.
 */
package com.jalraro.favechic.profile;

import android.widget.ListView;

import butterknife.Views;

import com.jalraro.favechic.R;

public class CurrencySettingAct$$ViewInjector {
  public static void inject(Views.Finder finder, CurrencySettingAct target, Object source) {
    target.lvContent = (ListView) finder.findById(source, R.id.lvContent);
  }
}
