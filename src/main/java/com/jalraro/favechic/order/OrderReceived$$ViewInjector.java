/*
 * Fills OrderReceived's view fields by asking the given finder for each layout id within the
 * source and casting each result to the field's widget type. The exception is lyDiscount, which is
 * looked up by the lyContent id and kept as a plain View. A view of an unexpected class fails here
 * with a ClassCastException.
 */
package com.jalraro.favechic.order;

import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Views;

import com.jalraro.favechic.R;

public class OrderReceived$$ViewInjector {
  public static void inject(Views.Finder finder, OrderReceived target, Object source) {
    target.mProgressBar = (ProgressBar) finder.findById(source, R.id.pbLoad);
    target.tvItemPrice = (TextView) finder.findById(source, R.id.tvItemPrice);
    target.btnPayPal = (Button) finder.findById(source, R.id.btnPaypal);
    target.tvShipping = (TextView) finder.findById(source, R.id.tvShipping);
    target.lvContent = (ListView) finder.findById(source, R.id.lvContent);
    target.tvTotal = (TextView) finder.findById(source, R.id.tvTotal);
    target.lyDiscount = finder.findById(source, R.id.lyContent);
    target.txtDiscount = (TextView) finder.findById(source, R.id.tvDiscount);
    target.tvOrderID = (TextView) finder.findById(source, R.id.tvOrderID);
  }
}
