/*
 * Copies each view of the find-friend layout into the matching fragment field. It looks each id up
 * through the given finder and casts the result to that field's widget type.
 */
package com.jalraro.favechic.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Views;

import com.jalraro.favechic.R;

public class FragmentFindFriend$$ViewInjector {
  /**
   * Call this once the layout holding these ids exists. A view of another type under one of the
   * ids makes its cast throw ClassCastException.
   */
  public static void inject(Views.Finder finder, final com.jalraro.favechic.fragment.FragmentFindFriend target, Object source) {
    View view;
    view = finder.findById(source, R.id.txtUsername);
    target.inpUsername = (EditText) view;
    view = finder.findById(source, R.id.btnSearchUsername);
    target.btnSearchUsername = (ImageButton) view;
    view = finder.findById(source, R.id.btnSearchPhone);
    target.btnSearchPhone = (ImageButton) view;
    view = finder.findById(source, R.id.txtPhone);
    target.inpPhone = (EditText) view;
  }
}
