/*
 * Copies the progress bar and list view found by id in source into the matching fields of a
 * FragmentFollower target.
 */
package com.jalraro.favechic.social;

import butterknife.Views;

import com.jalraro.favechic.R;

public class FragmentFollower$$ViewInjector {
  public static void inject(Views.Finder finder, final com.jalraro.favechic.social.FragmentFollower target, Object source) {
    target.mProgressBar = (android.widget.ProgressBar) finder.findById(source, R.id.pbLoad);
    target.lvContent = (android.widget.ListView) finder.findById(source, R.id.lvContent);
  }
}
