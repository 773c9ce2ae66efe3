/*
 * Copies five views, found by id in the source, into the product holder's fields; lyBottom and
 * divider stay plain Views, the two TextViews and the ImageView are cast, and txtPrice reads the
 * txtCaption id.
 */
package com.jalraro.favechic.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Views;

import com.jalraro.favechic.R;

public class ProductListAdapter$ProductViewHolder$$ViewInjector {
  public static void inject(Views.Finder finder, final ProductListAdapter.ProductViewHolder target, Object source) {
    target.lyBottom = finder.findById(source, R.id.lyBottom);
    target.txtTitle = (TextView) finder.findById(source, R.id.txtTitle);
    target.txtPrice = (TextView) finder.findById(source, R.id.txtCaption);
    target.imgContent = (ImageView) finder.findById(source, R.id.imgContent);
    target.divider = finder.findById(source, R.id.divider);
  }
}
