/*
 * Looks up the moment screen's thumbnail list, report button, progress bar, photo list and
 * description text by resource ID, casting each to its widget type and storing it in the
 * activity's fields. onCreate calls inject after setContentView, so every lookup has a layout to
 * search.
 */
package com.jalraro.favechic.profile;

import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Views;

import com.jalraro.favechic.R;

public class DetailMomentAct$$ViewInjector {
  public static void inject(Views.Finder finder, DetailMomentAct target, Object source) {
    target.lvThumbnal = (ListView) finder.findById(source, R.id.lvThumbnail);
    target.btnReport = (Button) finder.findById(source, R.id.btnReport);
    target.mProgressBar = (ProgressBar) finder.findById(source, R.id.pbLoad);
    target.lvContent = (ListView) finder.findById(source, R.id.lvContent);
    target.txtContent = (TextView) finder.findById(source, R.id.txtContent);
  }
}
