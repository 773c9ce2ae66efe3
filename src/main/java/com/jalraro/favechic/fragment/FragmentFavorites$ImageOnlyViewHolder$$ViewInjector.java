/*
 * Binds an ImageOnlyViewHolder's remove button and picture to views in one grid row. The picture
 * field takes the view with id imgProduct.
 */
package com.jalraro.favechic.fragment;

import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Views;

import com.jalraro.favechic.R;

public class FragmentFavorites$ImageOnlyViewHolder$$ViewInjector
{
  public static void inject(Views.Finder finder, final FragmentFavorites.ImageOnlyViewHolder target, Object source)
  {
    target.imgRemove = ((ImageButton)finder.findById(source, R.id.imgRemove));
    target.imgConent = ((ImageView)finder.findById(source, R.id.imgProduct));
  }
}
