/*
 * Butter Knife binding for SocialFragment: each id is looked up in the source view and the result
 * is stored in the matching package-visible field.
 */
package com.jalraro.favechic.fragment;

import android.view.View;

import butterknife.Views;

import com.jalraro.favechic.R;

// Generated code from Butter Knife. Do not modify!
public class SocialFragment$$ViewInjector {
  /**
   * Runs through Views.inject in onCreateView, before the fragment reads any of these fields. Each
   * cast fails with ClassCastException if the layout's view for that id has a different type. The
   * assignments do not depend on each other, so their order does not matter.
   */
  public static void inject(Views.Finder finder, final com.jalraro.favechic.fragment.SocialFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.lyDrawer);
    target.lyDrawer = view;
    view = finder.findById(source, R.id.indicator);
    target.mIndicator = (com.astuetz.viewpager.extensions.PagerSlidingTabStrip) view;
    view = finder.findById(source, R.id.pager);
    target.mPager = (android.support.v4.view.ViewPager) view;
    view = finder.findById(source, R.id.txtFollowing);
    target.txtFollowingCount = (android.widget.TextView) view;
    view = finder.findById(source, R.id.labelFollowing);
    target.labelFollowing = (android.widget.LinearLayout) view;
    view = finder.findById(source, R.id.inpQuery);
    target.inpQuery = (android.widget.EditText) view;
    view = finder.findById(source, R.id.labelFriends);
    target.labelFriend = (android.widget.LinearLayout) view;
    view = finder.findById(source, R.id.btnSearch);
    target.btnSearch = (android.widget.ImageButton) view;
    view = finder.findById(source, R.id.txtFriends);
    target.txtFriends = (android.widget.TextView) view;
    view = finder.findById(source, R.id.txtFollower);
    target.txtFollowerCount = (android.widget.TextView) view;
    view = finder.findById(source, R.id.labelFollowers);
    target.labelFollowers = (android.widget.LinearLayout) view;
  }
}
