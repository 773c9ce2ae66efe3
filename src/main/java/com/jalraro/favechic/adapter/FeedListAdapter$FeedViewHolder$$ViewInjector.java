/*
 * Fills a FeedViewHolder from the source view: the RoundedImageView under the imgContent id
 * becomes the avatar, and the title TextView and the product container LinearLayout are found by
 * their own ids.
 */
package com.jalraro.favechic.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Views;

import com.jalraro.favechic.R;
import com.jalraro.favechic.widget.RoundedImageView;

public class FeedListAdapter$FeedViewHolder$$ViewInjector {
    public static void inject(Views.Finder finder, FeedListAdapter.FeedViewHolder target, Object source) {
        target.imgAvatar = (RoundedImageView) finder.findById(source, R.id.imgContent);
        target.txtTitle = (TextView) finder.findById(source, R.id.txtTitle);
        target.container = (LinearLayout) finder.findById(source, R.id.lyContainer);
    }
}
