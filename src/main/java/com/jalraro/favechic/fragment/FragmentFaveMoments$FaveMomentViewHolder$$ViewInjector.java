/*
 * Binds a FaveMomentViewHolder's image and description fields to the views with matching ids
 * inside one inflated grid row. A view of another type fails the cast.
 */
package com.jalraro.favechic.fragment;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Views;

import com.jalraro.favechic.R;

public class FragmentFaveMoments$FaveMomentViewHolder$$ViewInjector
{
  public static void inject(Views.Finder finder, final FragmentFaveMoments.FaveMomentViewHolder target, Object source)
  {
    target.imgProduct = ((ImageView)finder.findById(source, R.id.imgProduct));
    target.tvDescription = ((TextView)finder.findById(source, R.id.tvDescription));
  }
}
