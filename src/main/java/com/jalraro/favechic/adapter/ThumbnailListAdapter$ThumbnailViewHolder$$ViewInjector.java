/*
 * Copies the overlay view and the image view, found by id in the source, into the thumbnail
 * holder's fields, casting the image to ImageView.
 */
package com.jalraro.favechic.adapter;

import android.widget.ImageView;

import butterknife.Views;

import com.jalraro.favechic.R;

public class ThumbnailListAdapter$ThumbnailViewHolder$$ViewInjector {
  public static void inject(Views.Finder finder, final ThumbnailListAdapter.ThumbnailViewHolder target, Object source) {
    target.lyOverlay = finder.findById(source, R.id.lyOverlay);
    target.imgContent = (ImageView) finder.findById(source, R.id.imgContent);
  }
}
