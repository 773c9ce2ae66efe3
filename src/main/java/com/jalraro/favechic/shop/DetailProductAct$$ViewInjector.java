/*
 * Fills each annotated view field of DetailProductAct by looking up its layout id through the
 * given finder and casting it to the field's type. Several field names differ from their ids, for
 * example txtItemSpec from txtHeader, txtPrice from txtCaption and mScrollView from lyContainer.
 */
package com.jalraro.favechic.shop;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Views;

import com.jalraro.favechic.R;

public class DetailProductAct$$ViewInjector {
  public static void inject(Views.Finder finder, final DetailProductAct target, Object source) {
    target.btnAddToCart = (Button) finder.findById(source, R.id.btnAddToCart);
    target.btnFave = (Button) finder.findById(source, R.id.btnFave);
    target.txtSizeInfo = (TextView) finder.findById(source, R.id.txtSizeInfo);
    target.lvThumbnail = (ListView) finder.findById(source, R.id.lvThumbnail);
    target.lyOverlay = finder.findById(source, R.id.lyOverlay);
    target.lyTop = finder.findById(source, R.id.lyTop);
    target.mProgressBar = (ProgressBar) finder.findById(source, R.id.pbLoad);
    target.lvContent = (ListView) finder.findById(source, R.id.lvContent);
    target.txtLabelSizeInfo = (TextView) finder.findById(source, R.id.txtLabelSizeInfo);
    target.txtItemSpec = (TextView) finder.findById(source, R.id.txtHeader);
    // txtAlertTitle uses the same txtTitle id as the option row title; the lookup runs during
    // onCreate, before any option rows are added.
    target.txtAlertTitle = (TextView) finder.findById(source, R.id.txtTitle);
    target.txtPrice = (TextView) finder.findById(source, R.id.txtCaption);
    target.txtSeeMore = (TextView) finder.findById(source, R.id.txtSeeMore);
    target.txtContent = (TextView) finder.findById(source, R.id.txtContent);
    target.lyContent = (LinearLayout) finder.findById(source, R.id.lyContent);
    target.mScrollView = (ScrollView) finder.findById(source, R.id.lyContainer);
  }
}
