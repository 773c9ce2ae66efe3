/*
 * Looks up the four row widgets by id inside a list_item_suggested_user row and assigns them to a
 * SuggestedViewHolder. The holder's constructor triggers this through Views.inject, so each id
 * must exist in that layout.
 */
package com.jalraro.favechic.friend;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Views;

import com.jalraro.favechic.R;
import com.jalraro.favechic.widget.RoundedImageView;

public class SuggestedFriendAct$SuggestedViewHolder$$ViewInjector {
  public static void inject(Views.Finder finder, final SuggestedFriendAct.SuggestedViewHolder target, Object source) {
    target.imgAvatar = (RoundedImageView) finder.findById(source, R.id.imgContent);
    target.txtTitle = (TextView) finder.findById(source, R.id.txtTitle);
    target.container = (LinearLayout) finder.findById(source, R.id.lyContainer);
    target.btnFollow = (ImageButton) finder.findById(source, R.id.btnFollowModifier);
  }
}
