/*
 * Binds a FragmentFeedMoment's progress bar and list fields to the views with matching ids in
 * source. A view of another type fails the cast.
 */
package com.jalraro.favechic.fragment;

import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Views;

import com.jalraro.favechic.R;

public class FragmentFeedMoment$$ViewInjector
{
  public static void inject(Views.Finder finder, final FragmentFeedMoment target, Object source)
  {
    target.mProgressBar = ((ProgressBar)finder.findById(source, R.id.pbLoad));
    target.lvContent = ((ListView)finder.findById(source, R.id.lvContent));
  }
}
