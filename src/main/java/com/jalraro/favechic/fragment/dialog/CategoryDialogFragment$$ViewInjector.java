/*
 * Fills the dialog fragment's progress bar, button container and pager fields by looking up their
 * layout ids in the source view through the finder and casting each result to the field's view
 * type.
 */
package com.jalraro.favechic.fragment.dialog;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Views;

import com.jalraro.favechic.R;

public class CategoryDialogFragment$$ViewInjector {
  public static void inject(Views.Finder finder, final CategoryDialogFragment target, Object source) {
    target.mProgressBar = (ProgressBar) finder.findById(source, R.id.pbLoad);
    target.mContainer = (LinearLayout) finder.findById(source, R.id.lyContainer);
    target.mPager = (ViewPager) finder.findById(source, R.id.pager);
  }
}
