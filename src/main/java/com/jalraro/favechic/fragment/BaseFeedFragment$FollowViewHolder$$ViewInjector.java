/*
 * Fills the view fields of a FollowViewHolder by looking up each layout id in the given source
 * through the Butter Knife finder and casting the result to the field's widget type. Some ids
 * differ from the field names, for example btnFollow comes from btnFollowModifier. imgIndicator is
 * not set here; the holder's constructor looks it up itself.
 */
package com.jalraro.favechic.fragment;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Views;

import com.jalraro.favechic.R;

public class BaseFeedFragment$FollowViewHolder$$ViewInjector {
  /**
   * If a found view is not of the field's widget type, the cast throws ClassCastException.
   */
  public static void inject(Views.Finder finder, final BaseFeedFragment.FollowViewHolder target, Object source) {
    target.btnVoiceChat = (ImageButton) finder.findById(source, R.id.btnPopVoiceChat);
    target.imgContent = (ImageView) finder.findById(source, R.id.imgContent);
    target.btnClose = (ImageButton) finder.findById(source, R.id.btnPopClose);
    target.btnShopping = (ImageButton) finder.findById(source, R.id.btnPopShopping);
    target.mProgressBar = (ProgressBar) finder.findById(source, R.id.pbLoad);
    target.btnChat = (ImageButton) finder.findById(source, R.id.btnPopChat);
    target.txtTitle = (TextView) finder.findById(source, R.id.txtTitle);
    target.btnExpandAction = (ImageButton) finder.findById(source, R.id.btnExpandAction);
    target.btnFollow = (ImageButton) finder.findById(source, R.id.btnFollowModifier);
  }
}
