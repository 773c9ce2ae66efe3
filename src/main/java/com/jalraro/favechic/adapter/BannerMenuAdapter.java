/*
 * Binds each CategoryDao to a row image. The banner name of the first entry in its category list
 * is appended to a fixed image folder address, and the shared ImageLoader loads that URL into the
 * row's ImageView.
 */
package com.jalraro.favechic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.InjectView;
import butterknife.Views;

import com.jalraro.favechic.R;
import com.jalraro.favechic.dao.CategoryDao;
import com.jalraro.favechic.dao.StoreCategory;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BannerMenuAdapter extends BaseListAdapter<CategoryDao> {

    private ImageLoader mImageLoader;

    public BannerMenuAdapter(Context context) {
        super(context);
        mImageLoader = ImageLoader.getInstance();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        MenuViewHolder viewHolder = null;

        // A new row is inflated once and keeps its holder in its tag; recycled rows reuse that
        // holder.
        if (view == null ){
            view = mInflater.inflate(R.layout.list_item_menu,null);
            viewHolder = new MenuViewHolder(view);
            view.setTag(viewHolder);
        }
        else{
            viewHolder = (MenuViewHolder) view.getTag();
        }

        CategoryDao categoryDao = mListData.get(position);
        // The category list must be non-empty and its first element must be a StoreCategory, or
        // this throws.
        StoreCategory storeCategory = (StoreCategory) categoryDao.getCategoryDaos().get(0);

        String url = getImageURL(storeCategory.getBanner());

        mImageLoader.displayImage(url,viewHolder.imgContent);

        return view;
    }

    static class MenuViewHolder{
        @InjectView(R.id.imgContent)
        ImageView imgContent;

        public MenuViewHolder(View view) {
            Views.inject(this,view);
        }
    }


    /**
     * Appends the value with no encoding; a null value yields a URL ending in "null".
     */
    public  String getImageURL(String value){
        String url = "http://www.fashionstore.example/xbus/images/iosmenu/";
        return url + value;
    }
}
