/*
 * Copies the list view and progress bar found by id in source into the matching fields of a
 * FragmentFollowing target.
 */
package com.jalraro.favechic.social;

import butterknife.Views;

import com.jalraro.favechic.R;

public class FragmentFollowing$$ViewInjector {
  public static void inject(Views.Finder finder, final com.jalraro.favechic.social.FragmentFollowing target, Object source) {
    target.lvContent = (android.widget.ListView) finder.findById(source, R.id.lvContent);
    target.mProgressBar = (android.widget.ProgressBar) finder.findById(source, R.id.pbLoad);
  }
}
