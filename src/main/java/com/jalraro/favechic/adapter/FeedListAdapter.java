/*
 * Builds one row per FeedDao: the name, a round avatar that opens the user's profile when tapped,
 * and up to four product thumbnails that each open that product's detail screen. Rows are
 * recycled, so every bind resets what a previous item may have changed: the container's
 * visibility, the avatar's click target and the thumbnails.
 */
package com.jalraro.favechic.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.Views;

import com.jalraro.favechic.R;
import com.jalraro.favechic.dao.FeedDao;
import com.jalraro.favechic.dao.Product;
import com.jalraro.favechic.profile.UserProfileAct;
import com.jalraro.favechic.shop.DetailProductAct;
import com.jalraro.favechic.util.Logger;
import com.jalraro.favechic.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class FeedListAdapter extends BaseListAdapter<FeedDao> {

    private ImageLoader mImageLoader;

    public FeedListAdapter(Context context) {
        super(context);
        mImageLoader = ImageLoader.getInstance();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        FeedViewHolder viewHolder;
        if (view == null){
            view = mInflater.inflate(R.layout.list_item_feed,null);
            viewHolder = new FeedViewHolder(view);
            view.setTag(viewHolder);
        }
        else{
            viewHolder = (FeedViewHolder) view.getTag();
            // attachProduct hides the container when an item has no products, so a reused row must
            // show it again.
            viewHolder.container.setVisibility(View.VISIBLE);
        }

        final FeedDao item = mListData.get(position);
        viewHolder.txtTitle.setText(item.getName());
        // A new listener on each bind ties the avatar to this row's item, replacing the one from
        // the row's earlier item.
        viewHolder.imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToUserProfile(item);
            }
        });
        loadImage(position,item.getFace(),viewHolder.imgAvatar);
        attachProduct(item.getProducts(),viewHolder.container);

        return view;
    }

    /**
     * Removes the previous thumbnails, then adds one 100x100 px ImageView per product, up to four:
     * 7 products give 4 thumbnails, and 0 give none and hide the container. products must be
     * non-null, as its length is read first.
     */
    private void attachProduct(final Product[] products, LinearLayout layout) {
        layout.removeAllViews();
        Logger.log(Log.INFO,"Attach Product..." + products.length);
        for (int i= 0; i < Math.min(products.length,4);i++){
            final Product product = products[i];
            ImageView imgView = new ImageView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100,100);
            imgView.setLayoutParams(params);
            layout.addView(imgView);
            mImageLoader.displayImage(product.getPicture(),imgView);
            imgView.setClickable(true);
            // Each thumbnail's listener captures its own product, so it opens that item number.
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateToDetailProduct(product.getItemNo());
                }
            });
            Logger.log(Log.INFO,"load image:" + product.getPicture());
        }
        if (products.length == 0){
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * The load is tied to the avatar view, so a load begun before the row was reused is dropped
     * and cannot show a wrong avatar; position is not used.
     */
    private void loadImage(int position,String url, final ImageView imgAvatar) {
        mImageLoader.displayImage(url,imgAvatar,new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imgAvatar.setImageBitmap(loadedImage);
            }
        });
    }


    /**
     * The item number is sent as a long under the key ItemNo, which the detail screen must read
     * with the same key and type.
     */
    private void navigateToDetailProduct(long ItemNo){
        Intent it = new Intent(mContext,DetailProductAct.class);
        it.putExtra("ItemNo",ItemNo);
        mContext.startActivity(it);
    }

    /**
     * The reader must use these keys exactly; the name key starts with a lower-case u, unlike the
     * other three.
     */
    private  void navigateToUserProfile(FeedDao myFeed){
        Intent intent = new Intent(mContext,UserProfileAct.class);
        intent.putExtra("UserCons.CustomerID",myFeed.getCustomerID());
        intent.putExtra("UserCons.Face", myFeed.getFace());
        intent.putExtra("userCons.Name", myFeed.getName());
        intent.putExtra("UserCons.Fid",myFeed.getFid());
        mContext.startActivity(intent);
    }

    /**
     * Public fields filled by the FeedViewHolder injector when the holder is built.
     */
    public static class FeedViewHolder{
        @InjectView(R.id.txtTitle)
        public TextView txtTitle;
        @InjectView(R.id.imgContent)
        public RoundedImageView imgAvatar;
        @InjectView(R.id.lyContainer)
        public LinearLayout container;

        public FeedViewHolder(View view) {
            Views.inject(this,view);
        }
    }
}
