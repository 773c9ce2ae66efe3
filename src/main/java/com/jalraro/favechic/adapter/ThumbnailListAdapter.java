/*
 * Shows a strip of image thumbnails from a list of urls and dims every thumbnail but the selected
 * one with an overlay. Until performClick is first called, only the overlay at position 0 is
 * cleared. After that, the overlay is clear at the selected position and fully opaque everywhere
 * else. performClick only records the selection, so it takes effect on the next getView.
 */
package com.jalraro.favechic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.InjectView;
import butterknife.Views;

import com.jalraro.favechic.R;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ThumbnailListAdapter extends BaseListAdapter<String> {
    private ImageLoader mImageLoader;
    /**
     * Selected position; it is read only after isFirstTime becomes false.
     */
    private int mPosition = 0;
    private boolean isFirstTime = true;

    public ThumbnailListAdapter(Context context) {
        super(context);
        mImageLoader = ImageLoader.getInstance();
    }

    public static class ThumbnailViewHolder {
        @InjectView(R.id.lyOverlay) public View lyOverlay;
        @InjectView(R.id.imgContent) public ImageView imgContent;

        public ThumbnailViewHolder(View view) {
            Views.inject(this, view);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThumbnailViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_thumbnail, null);
            holder = new ThumbnailViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ThumbnailViewHolder) convertView.getTag();
        }
        // Before any selection only position 0 is touched, and other cells keep whatever alpha
        // their overlay already had.
        if (isFirstTime && position == 0) {
            ViewHelper.setAlpha(holder.lyOverlay, 0);
        }
        if (mPosition != position && !isFirstTime) {
            ViewHelper.setAlpha(holder.lyOverlay, 1);
        } else if (!isFirstTime){
            ViewHelper.setAlpha(holder.lyOverlay, 0);
        }
        mImageLoader.displayImage(mListData.get(position), holder.imgContent);
        return convertView;
    }

    /**
     * Replaces the whole list with the given urls and refreshes.
     */
    public void pushData(String[] data){
        mListData.clear();
        for(int i = 0; i < data.length; i++){
            mListData.add(data[i]);
        }
        notifyDataSetChanged();
    }

    public void performClick(int position) {
        isFirstTime = false;
        mPosition = position;
    }
}
