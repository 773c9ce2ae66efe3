/*
 * Shows a list of ImageMoment pictures, each loaded by URL through the shared ImageLoader into a
 * square image as wide as the screen. The width is read once in the constructor, and pushData
 * replaces the whole list and refreshes the view.
 */
package com.jalraro.favechic.adapter;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.InjectView;
import butterknife.Views;

import com.jalraro.favechic.R;
import com.jalraro.favechic.dao.ImageMoment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DetailMomentAdapter extends BaseListAdapter<ImageMoment> {

    private ImageLoader mImageLoader;

    /**
     * Pixel width of the default display when the adapter is made; it is not updated if the
     * display changes.
     */
    private int mWidth;


    public DetailMomentAdapter(Context context) {
        super(context);
        mImageLoader = ImageLoader.getInstance();
        WindowManager manager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        mWidth = display.getWidth();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final DetailProductViewHolder viewHolder;

        if(view == null ){
            view = mInflater.inflate(R.layout.list_item_product_detail,null);
            viewHolder = new DetailProductViewHolder(view);

            final ImageView imageView = viewHolder.imgContent;

            // Only newly inflated rows get this listener. It fires once before their first draw,
            // sets the image's width and height to the screen width, and returns false to skip
            // that frame; recycled rows keep the size.
            imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    imageView.getLayoutParams().height = mWidth;
                    imageView.getLayoutParams().width = mWidth;
                    return false;
                }
            });
            view.setTag(viewHolder);
        }
        else{
            viewHolder = (DetailProductViewHolder) view.getTag();
        }

        ImageMoment item = mListData.get(position);
        mImageLoader.displayImage(item.getUrl(),viewHolder.imgContent);


        return view;
    }

    /**
     * Replaces rather than appends: the old items are cleared before the new ones are added.
     */
    public void pushData(ArrayList<ImageMoment> AddImages){
        mListData.clear();
        mListData.addAll(AddImages);
        notifyDataSetChanged();
    }

    static class DetailProductViewHolder{

        @InjectView(R.id.imgContent)
        ImageView imgContent;

        public DetailProductViewHolder(View view) {
            Views.inject(this,view);
        }
    }
}
