/*
 * Binds the progress bar, empty-state text and grid fields of a FragmentFavorites to the views
 * with matching ids in source. The fields stay null until this runs, and a mismatched view type
 * fails the cast.
 */
package com.jalraro.favechic.fragment;

import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Views;

import com.jalraro.favechic.R;

public class FragmentFavorites$$ViewInjector
{
  public static void inject(Views.Finder finder, final FragmentFavorites target, Object source)
  {
    target.mProgressBar = ((ProgressBar)finder.findById(source, R.id.pbLoad));
    target.txtNoData = ((TextView)finder.findById(source, R.id.txtNoData));
    target.mGridFavorite = ((GridView)finder.findById(source, R.id.gridFavorites));
  }
}
