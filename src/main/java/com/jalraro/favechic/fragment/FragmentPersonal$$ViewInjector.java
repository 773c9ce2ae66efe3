/*
 * Binds FragmentPersonal's view fields to the views under their resource ids in the given source,
 * through the ButterKnife finder; Views.inject in FragmentPersonal.onCreateView triggers this, so
 * those fields stay null until that call.
 */
package com.jalraro.favechic.fragment;

import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Views;

import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.jalraro.favechic.R;

public class FragmentPersonal$$ViewInjector {
  /**
   * Each view is cast to its field's type; the finder hides whether source is a view or an
   * activity.
   */
  public static void inject(Views.Finder finder, final com.jalraro.favechic.fragment.FragmentPersonal target, Object source) {
    target.btnSettingLanguage = (Button) finder.findById(source, R.id.btnLanguage);
    target.btnLogout = (Button) finder.findById(source, R.id.btnLogout);
    target.imgFace = (ImageView) finder.findById(source, R.id.imgFace);
    target.mPager = (ViewPager) finder.findById(source, R.id.pager);
    target.btnEditProfile = (Button) finder.findById(source, R.id.btnEditProfile);
    target.txtName = (TextView) finder.findById(source, R.id.tvName);
    target.mIndicator = (PagerSlidingTabStrip) finder.findById(source, R.id.indicator);
    // lyDrawer is declared as a plain View, so it needs no cast.
    target.lyDrawer = finder.findById(source, R.id.lyDrawer);
    target.btnSettingCurrency = (Button) finder.findById(source, R.id.btnCurrency);
  }
}
