/*
 * Fills OrderNowActivity's view fields by asking the given finder for each layout id within the
 * source and casting the result to the field's widget type. A view of a different class therefore
 * fails here with a ClassCastException. Each field is set on its own, so the order of assignments
 * does not matter.
 */
package com.jalraro.favechic.order;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Views;

import com.jalraro.favechic.R;

public class OrderNowActivity$$ViewInjector {
  public static void inject(Views.Finder finder, OrderNowActivity target, Object source) {
    target.spnCountry = (Spinner) finder.findById(source, R.id.spnCountry);
    target.inpContactNumber = (EditText) finder.findById(source, R.id.txtContactNumber);
    target.inpNote = (EditText) finder.findById(source, R.id.txtNote);
    target.linOrder = (LinearLayout) finder.findById(source, R.id.linOrder);
    target.inpAddress2 = (EditText) finder.findById(source, R.id.txtAddress2);
    target.inpAddress1 = (EditText) finder.findById(source, R.id.txtAddress1);
    target.inpDiscountCode = (EditText) finder.findById(source, R.id.inpDiscountCode);
    target.inpState = (EditText) finder.findById(source, R.id.txtState);
    target.inpCity = (EditText) finder.findById(source, R.id.txtCity);
  }
}
