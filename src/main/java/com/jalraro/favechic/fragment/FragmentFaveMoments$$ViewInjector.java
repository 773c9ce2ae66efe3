/*
 * Binds the grid, progress bar and empty-state text fields of a FragmentFaveMoments to the views
 * with matching ids in source. The fields stay null until this runs, and a view of another type
 * fails the cast.
 */
package com.jalraro.favechic.fragment;

import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Views;

import com.jalraro.favechic.R;

public class FragmentFaveMoments$$ViewInjector
{
  public static void inject(Views.Finder finder, final FragmentFaveMoments target, Object source)
  {
    target.mGridFavorites = ((GridView)finder.findById(source, R.id.gridFavorites));
    target.mProgressBar = ((ProgressBar)finder.findById(source, R.id.pbLoad));
    target.txtNoData = ((TextView)finder.findById(source, R.id.txtNoData));
  }
}
