/*
 * Copies the payment screen's progress bar and web view into the activity's fields by resource ID,
 * casting each to its widget type.
 */
package com.jalraro.favechic.order;

import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Views;

import com.jalraro.favechic.R;

public class PaymentAct$$ViewInjector {
  public static void inject(Views.Finder finder, PaymentAct target, Object source) {
    target.mProgressBar = (ProgressBar) finder.findById(source, R.id.pbLoad);
    target.mWebView = (WebView) finder.findById(source, R.id.webContent);
  }
}
