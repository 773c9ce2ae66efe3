/*
 * Fills a grid cell holder's title text and image fields by looking up their ids in the source
 * view through the finder.
 */
package com.jalraro.favechic.fragment.dialog;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Views;

import com.jalraro.favechic.R;

public class CategoryDialogFragment$GridCategoryViewHolder$$ViewInjector {
  public static void inject(Views.Finder finder, final CategoryDialogFragment.GridCategoryViewHolder target, Object source) {
    target.txtTitle = (TextView) finder.findById(source, R.id.txtTitle);
    target.imgContent = (ImageView) finder.findById(source, R.id.imgContent);
  }
}
