/*
 * Copies the progress bar and image view found by id in source into the matching fields of a
 * SingleImageAct target.
 */
package com.jalraro.favechic.shop;

import butterknife.Views;

import com.jalraro.favechic.R;

public class SingleImageAct$$ViewInjector {
  public static void inject(Views.Finder finder, final com.jalraro.favechic.shop.SingleImageAct target, Object source) {
    target.mProgressBar = (android.widget.ProgressBar) finder.findById(source, R.id.pbLoad);
    target.imgContent = (android.widget.ImageView) finder.findById(source, R.id.imgContent);
  }
}
