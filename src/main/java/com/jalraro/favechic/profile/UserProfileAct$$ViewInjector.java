/*
 * Binds each view field of UserProfileAct to the view with the matching id, looked up through
 * finder in source.
 */
package com.jalraro.favechic.profile;

import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Views;

import com.jalraro.favechic.R;

public class UserProfileAct$$ViewInjector {
    /**
     * Assigns the fields directly, which works because they are package-private and this class is
     * in the same package. Each cast assumes the view in the layout has the declared type, or a
     * ClassCastException is thrown. Each lookup is independent, so the order of the assignments
     * does not matter.
     */
    public static void inject(Views.Finder finder, final com.jalraro.favechic.profile.UserProfileAct target, Object source) {
        target.mPager = (ViewPager) finder.findById(source, R.id.pager);
        target.mLabelFollower = (LinearLayout) finder.findById(source, R.id.labelFollowers);
        target.txtFollowing = (TextView) finder.findById(source, R.id.txtFollowing);
        target.tvFaveMoments = (TextView) finder.findById(source, R.id.tvFaveMoments);
        target.txtFollower = (TextView) finder.findById(source, R.id.txtFollower);
        target.mContainer = (FrameLayout) finder.findById(source, R.id.lyContainer);
        target.btnFollowModifier = (ImageButton) finder.findById(source, R.id.btnFollowModifier);
        target.imgFace = (ImageView) finder.findById(source, R.id.imgFace);
        target.tvFavorites = (TextView) finder.findById(source, R.id.tvFavorites);
        target.tvName = (TextView) finder.findById(source, R.id.tvName);
        target.mLabelFollowing = (LinearLayout) finder.findById(source, R.id.labelFollowing);
    }
}
