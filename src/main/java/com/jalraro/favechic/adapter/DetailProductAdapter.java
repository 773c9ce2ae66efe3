/*
 * Shows a list of image URLs, one ImageView per row loaded through the shared ImageLoader, and can
 * find the row of a given URL. pushData replaces the list with the contents of an array.
 */
package com.jalraro.favechic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.InjectView;
import butterknife.Views;

import com.jalraro.favechic.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DetailProductAdapter extends BaseListAdapter<String> {

    private ImageLoader mImageLoader;

    public DetailProductAdapter(Context context) {
        super(context);
        mImageLoader = ImageLoader.getInstance();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final DetailProductViewHolder viewHolder;

        if(view == null ){
            view = mInflater.inflate(R.layout.list_item_product_detail,null);
            viewHolder = new DetailProductViewHolder(view);
            view.setTag(viewHolder);
        }
        else{
            viewHolder = (DetailProductViewHolder) view.getTag();
            // A recycled row's old picture is cleared so it is not shown while the new URL loads.
            viewHolder.imgContent.setImageDrawable(null);
        }

        String url = mListData.get(position);

        mImageLoader.displayImage(url,viewHolder.imgContent);


        return view;
    }

    /**
     * Copies the array in order, duplicates included; an empty array leaves the list empty.
     */
    public void pushData(String[] AddImages){
        mListData.clear();
        for (int i = 0; i < AddImages.length; i++) {
            mListData.add(AddImages[i]);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the first position whose URL matches ignoring case, or -1: for ["a.jpg", "B.jpg"]
     * and "b.JPG" it returns 1, and a null url matches nothing.
     */
    public int getItemPositionForImageURL(String url){
        int index = -1;
        for (int i = 0; i < mListData.size(); i++) {
            String image = mListData.get(i);
            if (image.equalsIgnoreCase(url)){
                index = i;
                break;
            }
        }
        return index;
    }

    static class DetailProductViewHolder{

        @InjectView(R.id.imgContent)
        ImageView imgContent;

        public DetailProductViewHolder(View view) {
            Views.inject(this,view);
        }
    }
}
