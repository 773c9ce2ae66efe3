/*
 * Looks up the five layout buttons of ViewIndicatorHelper by id in the source and assigns them to
 * its fields.
 */
package com.jalraro.favechic.util;

import android.widget.ImageButton;

import butterknife.Views;

import com.jalraro.favechic.R;

public class ViewIndicatorHelper$$ViewInjector {
  /**
   * The target fields must not be private, since they are assigned from this separate class.
   */
  public static void inject(Views.Finder finder, final ViewIndicatorHelper target, Object source) {
    target.btnWithPrice = (ImageButton) finder.findById(source, R.id.menuColumnWithPrice);
    target.btnTripleColumn = (ImageButton) finder.findById(source, R.id.menuColumnTriple);
    target.btnWithTitle = (ImageButton) finder.findById(source, R.id.menuColumnWithTitle);
    target.btnSingleColumn = (ImageButton) finder.findById(source, R.id.menuColumnSingle);
    target.btnDoubleColumn = (ImageButton) finder.findById(source, R.id.menuColumnDouble);
  }
}
