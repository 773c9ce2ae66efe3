/*
 * Assigns SyncFacebookAct's list, progress bar and no-data text from the layout by id when
 * onCreate calls Views.inject(this); each id must exist in activity_search_user.
 */
package com.jalraro.favechic.friend;

import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Views;

import com.jalraro.favechic.R;

public class SyncFacebookAct$$ViewInjector {
  public static void inject(Views.Finder finder, final SyncFacebookAct target, Object source) {
    target.mListView = (ListView) finder.findById(source, R.id.listUser);
    target.mProgressBar = (ProgressBar) finder.findById(source, R.id.pbLoad);
    target.tvNoData = (TextView) finder.findById(source, R.id.txtNoData);
  }
}
