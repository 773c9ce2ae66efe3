/*
 * Copies the view with id txtTitle, found in the source, into the holder's btnTitle field, cast to
 * Button.
 */
package com.jalraro.favechic.adapter;

import android.widget.Button;

import butterknife.Views;

import com.jalraro.favechic.R;

public class PaymentOptionAdapter$PaymentOptionViewHolder$$ViewInjector {
  public static void inject(Views.Finder finder, final PaymentOptionAdapter.PaymentOptionViewHolder target, Object source) {
    target.btnTitle = (Button) finder.findById(source, R.id.txtTitle);
  }
}
