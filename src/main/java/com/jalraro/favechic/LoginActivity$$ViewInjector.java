/*
 * Fills LoginActivity's four annotated view fields by finding each view through the finder by its
 * resource id and casting it to that field's widget type.
 */
package com.jalraro.favechic;

import butterknife.Views;

public class LoginActivity$$ViewInjector {
  public static void inject(Views.Finder finder, final com.jalraro.favechic.LoginActivity target, Object source) {
    target.btnFbLogin = (com.facebook.widget.LoginButton) finder.findById(source, R.id.btn_fb_login);
    target.txtReset = (android.widget.TextView) finder.findById(source, R.id.tvReset);
    target.btnTrial = (android.widget.Button) finder.findById(source, R.id.btnTrial);
    target.btnLogin = (android.widget.Button) finder.findById(source, R.id.btnLogin);
  }
}
