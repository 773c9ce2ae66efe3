/*
 * Assigns MainActivity's five tab image fields by finding each view through the finder by its
 * resource id and casting it to ImageView; they must be filled before onCreate attaches click
 * listeners to them.
 */
package com.jalraro.favechic;

import butterknife.Views;

public class MainActivity$$ViewInjector {
  public static void inject(Views.Finder finder, final com.jalraro.favechic.MainActivity target, Object source) {
    target.tabFeed = (android.widget.ImageView) finder.findById(source, R.id.tabFeed);
    target.tabSosial = (android.widget.ImageView) finder.findById(source, R.id.tabSosial);
    target.tabShop = (android.widget.ImageView) finder.findById(source, R.id.tabShop);
    target.tabMoment = (android.widget.ImageView) finder.findById(source, R.id.tabMoment);
    target.tabPersonal = (android.widget.ImageView) finder.findById(source, R.id.tabPersonal);
  }
}
