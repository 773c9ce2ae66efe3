/*
 * Copies the title, avatar image and container views, found by id in the source, into the fields
 * of a FeedViewHolder, casting each one to its field's type.
 */
package com.jalraro.favechic.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Views;

import com.jalraro.favechic.R;
import com.jalraro.favechic.widget.RoundedImageView;

public class FeedMomentListAdapter$FeedViewHolder$$ViewInjector {
  public static void inject(Views.Finder finder, final FeedMomentListAdapter.FeedViewHolder target, Object source) {
    target.txtTitle = (TextView) finder.findById(source, R.id.txtTitle);
    target.imgAvatar = (RoundedImageView) finder.findById(source, R.id.imgContent);
    target.container = (LinearLayout) finder.findById(source, R.id.lyContainer);
  }
}
