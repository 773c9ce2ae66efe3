/*
 * Binds each view field of a TutorialAct to the view found under a layout id in source, through
 * the given finder, casting it to the field's type; a view of another type fails the cast.
 */
package com.jalraro.favechic;

import android.support.v4.view.ViewPager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Views;

public class TutorialAct$$ViewInjector {
    /**
     * Fields are paired by id, not by name: txtCaption takes txtTitle, btnNext btnSubmit,
     * imgIndicatorTop imgProduct and btnSkip btnCancel.
     */
    public static void inject(Views.Finder finder, TutorialAct target, Object source) {
        target.mBottomLayout = (LinearLayout) finder.findById(source, R.id.lyBottom);
        target.mContentLayout = (LinearLayout) finder.findById(source, R.id.lyContent);
        target.txtCaption = (TextView) finder.findById(source, R.id.txtTitle);
        target.btnNext = (ImageButton) finder.findById(source, R.id.btnSubmit);
        target.imgIndicator = (ImageView) finder.findById(source, R.id.imgIndicator);
        target.imgIndicatorTop = (ImageView) finder.findById(source, R.id.imgProduct);
        target.btnSkip = (ImageButton) finder.findById(source, R.id.btnCancel);
        target.mPager = (ViewPager) finder.findById(source, R.id.pager);
    }
}
