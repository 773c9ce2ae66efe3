/*
 * Fills SuggestedFriendAct's progress bar and list view from the layout by id when onCreate calls
 * Views.inject(this).
 */
package com.jalraro.favechic.friend;

import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Views;

import com.jalraro.favechic.R;

public class SuggestedFriendAct$$ViewInjector {
  public static void inject(Views.Finder finder, final SuggestedFriendAct target, Object source) {
    target.mProgressBar = (ProgressBar) finder.findById(source, R.id.pbLoad);
    target.lvContent = (ListView) finder.findById(source, R.id.lvContent);
  }
}
