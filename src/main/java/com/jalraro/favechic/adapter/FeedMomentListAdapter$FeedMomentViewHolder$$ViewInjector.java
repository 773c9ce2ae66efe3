/*
 * Copies five views, found by id in the source through the finder, into the fields of a
 * feed-moment row holder, casting each one to its field's type; the avatar field reads the
 * imgContent id and the date field reads the txtCaption id.
 */
package com.jalraro.favechic.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Views;

import com.jalraro.favechic.R;
import com.jalraro.favechic.widget.RoundedImageView;

public class FeedMomentListAdapter$FeedMomentViewHolder$$ViewInjector {
  public static void inject(Views.Finder finder, final FeedMomentListAdapter.FeedMomentViewHolder target, Object source) {
    target.txtTitle = (TextView) finder.findById(source, R.id.txtTitle);
    target.txtContent = (TextView) finder.findById(source, R.id.txtContent);
    target.container = (LinearLayout) finder.findById(source, R.id.lyContainer);
    target.imgAvatar = (RoundedImageView) finder.findById(source, R.id.imgContent);
    target.txtDate = (TextView) finder.findById(source, R.id.txtCaption);
  }
}
