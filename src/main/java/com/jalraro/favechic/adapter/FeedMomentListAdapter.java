/*
 * Renders a feed list in which each row shows an avatar, a name, the time passed since the entry's
 * date and a message for its type, followed by a strip of up to four thumbnails. The thumbnails
 * come from the entry's moment images or, when it has no moment, from its products. pushData
 * merges incoming pages into mListData, drops entries that have no date and sorts the list in
 * descending date order, and getView then binds each row from that list. Taps on the avatar or
 * name open the profile, and taps on a thumbnail open the moment or the matching product, through
 * Intents started on mContext.
 */
package com.jalraro.favechic.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.Views;

import com.jalraro.favechic.R;
import com.jalraro.favechic.dao.FeedDao;
import com.jalraro.favechic.dao.FeedMomentDao;
import com.jalraro.favechic.dao.ImageMoment;
import com.jalraro.favechic.dao.Product;
import com.jalraro.favechic.profile.DetailMomentAct;
import com.jalraro.favechic.profile.UserProfileAct;
import com.jalraro.favechic.shop.DetailProductAct;
import com.jalraro.favechic.util.FaveDateUtils;
import com.jalraro.favechic.util.Logger;
import com.jalraro.favechic.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FeedMomentListAdapter extends BaseListAdapter<FeedMomentDao> {
	/**
	 * Usable strip width in pixels: the width passed to the constructor less 32dp. For example,
	 * 1080 px at density 2 gives 1080 - 64 = 1016.
	 */
	private int mWidth = 0;
	/**
	 * Height cap for thumbnails, 260dp in pixels (520 at density 2); a single thumbnail spans
	 * mWidth but is never taller than this.
	 */
	private int mDefaultHeight = 0;
	/**
	 * Right padding given to each thumbnail when a strip holds more than one, which leaves an 8dp
	 * gap between them.
	 */
	private int mPadding = 0;
	private ImageLoader mImageLoader;

	public FeedMomentListAdapter(Context context, int width) {
		super(context);
		mImageLoader = ImageLoader.getInstance();
		mWidth = width - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, context.getResources().getDisplayMetrics());
		mDefaultHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, context.getResources().getDisplayMetrics());
		mPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
	}

	/**
	 * Holds a row's views so a recycled row can be bound without repeated lookups; getView stores
	 * it as the row's tag.
	 */
	static class FeedMomentViewHolder {
		@InjectView(R.id.imgContent) RoundedImageView imgAvatar;
		@InjectView(R.id.txtTitle) TextView txtTitle;
		@InjectView(R.id.txtContent) TextView txtContent;
		@InjectView(R.id.txtCaption) TextView txtDate;
		@InjectView(R.id.lyContainer) LinearLayout container;

		public FeedMomentViewHolder(View view) {
			Views.inject(this, view);
		}
	}

	/**
	 * Public holder with only the avatar, title and thumbnail container, bound to the same ids as
	 * in FeedMomentViewHolder.
	 */
	public static class FeedViewHolder {
		@InjectView(R.id.imgContent) public RoundedImageView imgAvatar;
		@InjectView(R.id.txtTitle) public TextView txtTitle;
		@InjectView(R.id.lyContainer) public LinearLayout container;

		public FeedViewHolder(View view) {
			Views.inject(this, view);
		}
	}

	/**
	 * A recycled row first undoes what an earlier bind may have changed (avatar image, hidden
	 * strip, hidden message), because the code below only ever hides those views and never shows
	 * them again.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedMomentViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_feed_moment, parent, false);
			holder = new FeedMomentViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (FeedMomentViewHolder) convertView.getTag();
			holder.imgAvatar.setImageDrawable(null);
			holder.container.setVisibility(View.VISIBLE);
			holder.txtContent.setVisibility(View.VISIBLE);
		}
		final FeedMomentDao feed = mListData.get(position);
		holder.txtTitle.setText(feed.getName());
		holder.txtDate.setText(FaveDateUtils.getPassedTime(feed.getDate()));
		// getMessage returns null for types other than 1, 2 or 3, so the row has no message text
		// and the check below hides the line.
		holder.txtContent.setText(getMessage(feed.getType()));

		if (TextUtils.isEmpty(holder.txtContent.getText().toString())) {
			holder.txtContent.setVisibility(View.GONE);
		}
		// One listener is shared by the avatar and the name and captures this row's feed, so
		// rebinding a recycled row retargets both views.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateToUserProfile(feed);
			}
		};
		holder.imgAvatar.setOnClickListener(clickListener);
		holder.txtTitle.setOnClickListener(clickListener);
		// Load Contents
		loadImage(position, feed.getFace(), holder.imgAvatar);
		attachProduct(feed, holder.container);
		return convertView;
	}

	/**
	 * Maps the feed type to a message string: 1 is recently viewed, 2 is a new favourite item, 3
	 * is new moments, and any other value gives null.
	 */
	private String getMessage(int type) {
		if (type == 2) {
			return mContext.getString(R.string.has_new_favourite_item);
		} else if (type == 3) {
			return mContext.getString(R.string.has_new_moments);
		} else if (type == 1) {
			return mContext.getString(R.string.has_recently_viewed);
		}
		return null;
	}

	/**
	 * Clears the container and adds one ImageView per thumbnail, up to four; products are used
	 * only when getMoment() is null. One item gets mWidth by min(mWidth, mDefaultHeight), e.g.
	 * 1016 by 520. Several items each get mWidth / col and are as tall as they are wide: three
	 * give 338 by 338 with an 8dp right gap, and five are capped to col 4 at 254 each.
	 */
	private void attachProduct(final FeedMomentDao feedMomentDao, LinearLayout container) {
		container.removeAllViews();
		final List<Product> listProduct = new ArrayList<Product>();
		final List<ImageMoment> listMoment = new ArrayList<ImageMoment>();

		if (feedMomentDao.getMoment() != null) {
			ImageMoment[] arr = feedMomentDao.getMoment().getImageMoments();
			for (int i = 0; i < arr.length; i++) {
				listMoment.add(arr[i]);
			}
		} else if (feedMomentDao != null && feedMomentDao.getProducts() != null) {
			for (Product item : feedMomentDao.getProducts()) {
				listProduct.add(item);
			}
		}
		// Only one of the two lists is filled, so count is that list's size, while col caps how
		// many thumbnails are drawn.
		int count = Math.max(listProduct.size(), listMoment.size());
		int col = Math.min(count, 4);
		for (int index = 0; index < col; index++) {
			// The same index reads whichever list was filled; index stays below col and so within
			// that list's size.
			String src = listMoment.size() > 0 ? listMoment.get(index).getUrl() : listProduct.get(index).getPicture();
			ImageView imageView = new ImageView(mContext);
			int width = (count == 1) ? mWidth : mWidth / col;
			int height = Math.min(width, mDefaultHeight);
			if (count > 1) {
				imageView.setPadding(0, 0, mPadding, 0);
			}
			imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			container.addView(imageView);
			mImageLoader.displayImage(src, imageView);
			// Set on ClickLisetener
			final int mIndex = index;
			imageView.setClickable(true);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A moment thumbnail opens the whole moment (all its images, item number and
					// description) whichever one was tapped; a product thumbnail opens only the
					// product at its own index.
					if (listMoment.size() > 0) {
						navigateToDetailMoment(feedMomentDao.getMoment().getImageMoments(), feedMomentDao.getMoment().getItemNo(), feedMomentDao
								.getMoment().getDescription());
					} else {
						navigateToDetailProduct(listProduct.get(mIndex).getItemNo());
					}
				}
			});
		}
		// With nothing to show the strip is hidden; getView makes it visible again when the row is
		// recycled.
		if (count == 0) {
			container.setVisibility(View.GONE);
		}
	}

	@Override
	public void pushData(List<FeedMomentDao> data, Bundle bundle) {
		boolean isClear = bundle != null && bundle.containsKey("page") && bundle.getInt("page") <= 1;
		boolean isLoadFromLocal = bundle != null && bundle.containsKey("ParamCons.LoadFromLocal");
		if (bundle != null && bundle.containsKey("page")) {
			Logger.log(Log.INFO, "Push some data in page:" + bundle.getInt("page"));
		}
		if (isLoadFromLocal || isClear) {
			mListData.clear();
		}
		mListData.addAll(data);
		// Entries without a date are dropped before sorting, since the comparator calls compareTo
		// on getDate() and a null there would throw.
		List<FeedMomentDao> listToRemove = new ArrayList<FeedMomentDao>();
		for (FeedMomentDao feed : mListData) {
			if (feed.getDate() == null) {
				listToRemove.add(feed);
			}
		}
		mListData.removeAll(listToRemove);
		// Compares b to a, giving descending date order, so pages that arrive out of order still
		// merge into one date order.
		Collections.sort(mListData, new Comparator<FeedMomentDao>() {
			@Override
			public int compare(FeedMomentDao a, FeedMomentDao b) {
				return b.getDate().compareTo(a.getDate());
			}
		});
		notifyDataSetChanged();
	}

	/**
	 * Starts an asynchronous load of the url into the avatar view and, when it completes, sets the
	 * loaded bitmap on that same view from the listener.
	 */
	private void loadImage(int position, String url, final RoundedImageView imgAvatar) {
		mImageLoader.displayImage(url, imgAvatar, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imgUri, android.view.View view, android.graphics.Bitmap loadedImage) {
				imgAvatar.setImageBitmap(loadedImage);
			};
		});
	}

	/**
	 * Opens DetailProductAct with the product's item number under the "ItemNo" extra.
	 */
	private void navigateToDetailProduct(long productID) {
		Intent intent = new Intent(mContext, DetailProductAct.class);
		intent.putExtra("ItemNo", productID);
		mContext.startActivity(intent);
	}

	/**
	 * Copies the image array into an ArrayList so it can travel as a Serializable extra, then
	 * opens DetailMomentAct with the images, the item number and the description.
	 */
	private void navigateToDetailMoment(ImageMoment[] arr, long productID, String description) {
		ArrayList<ImageMoment> listData = new ArrayList<ImageMoment>();
		for (int i = 0; i < arr.length; i++) {
			listData.add(arr[i]);
		}
		Intent intent = new Intent(mContext, DetailMomentAct.class);
		intent.putExtra("DetailMomentAct.Moment", listData);
		intent.putExtra("DetailMomentAct.ID", productID);
		intent.putExtra("DetailMomentAct.Description", description);
		mContext.startActivity(intent);
	}

	/**
	 * Opens UserProfileAct for the feed's author, passing the customer id, face, name and fid as
	 * extras.
	 */
	private void navigateToUserProfile(FeedDao feed) {
		Intent intent = new Intent(mContext, UserProfileAct.class);
		intent.putExtra("UserCons.CustomerID", feed.getCustomerID());
		intent.putExtra("UserCons.Face", feed.getFace());
		intent.putExtra("userCons.Name", feed.getName());
		intent.putExtra("UserCons.Fid", feed.getFid());
		mContext.startActivity(intent);
	}
}
