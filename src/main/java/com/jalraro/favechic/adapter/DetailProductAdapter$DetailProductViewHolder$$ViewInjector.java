/*
 * Fills a DetailProductAdapter row holder's image field with the ImageView found under the
 * imgContent id in the source view.
 */
package com.jalraro.favechic.adapter;

import android.widget.ImageView;

import butterknife.Views;

import com.jalraro.favechic.R;

public class DetailProductAdapter$DetailProductViewHolder$$ViewInjector {
    public static void inject(Views.Finder finder, DetailProductAdapter.DetailProductViewHolder target, Object source) {
        target.imgContent = (ImageView) finder.findById(source, R.id.imgContent);
    }
}
