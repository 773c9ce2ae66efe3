/*
 * Fills a group row holder's title text, expand button and image fields by looking up their ids in
 * the source view through the finder, casting each to the field's type.
 */
package com.jalraro.favechic.fragment.dialog;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Views;

import com.jalraro.favechic.R;

public class CategoryDialogFragment$GroupCategoryViewHolder$$ViewInjector {
  public static void inject(Views.Finder finder, final CategoryDialogFragment.GroupCategoryViewHolder target, Object source) {
    target.txtTitle = (TextView) finder.findById(source, R.id.txtTitle);
    target.btnExpandAction = (ImageButton) finder.findById(source, R.id.btnExpandAction);
    target.imgContent = (ImageView) finder.findById(source, R.id.imgContent);
  }
}
