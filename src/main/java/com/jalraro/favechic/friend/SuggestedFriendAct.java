/*
 * Shows users suggested for the signed-in account to follow, loaded through SuggestedFriendLoader
 * with the stored user id. The loaded rows go to SuggestedFriendAdapter, which draws each user's
 * name, avatar, a follow toggle and up to four product thumbnails. Tapping the toggle sends a
 * follow or unfollow through FollowModifierLoader. On success the whole list is reloaded, so every
 * toggle shows the server's state; on failure a toast appears. The id in mID is shared by the
 * loader, the follow calls and the reload.
 */
package com.jalraro.favechic.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.Views;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.jalraro.favechic.BaseActivity;
import com.jalraro.favechic.R;
import com.jalraro.favechic.adapter.BaseListAdapter;
import com.jalraro.favechic.dao.FeedDao;
import com.jalraro.favechic.dao.Product;
import com.jalraro.favechic.listener.OnLoadListener;
import com.jalraro.favechic.loader.FollowModifierLoader;
import com.jalraro.favechic.loader.SuggestedFriendLoader;
import com.jalraro.favechic.profile.UserProfileAct;
import com.jalraro.favechic.shop.DetailProductAct;
import com.jalraro.favechic.util.Logger;
import com.jalraro.favechic.util.PrefUtils;
import com.jalraro.favechic.widget.RoundedImageView;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SuggestedFriendAct extends BaseActivity implements
		OnLoadListener<FeedDao>, FollowModifierLoader.OnFollowModifierListener {

	@InjectView(R.id.lvContent)
	ListView lvContent;
	@InjectView(R.id.pbLoad)
	ProgressBar mProgressBar;

	private SuggestedFriendLoader mLoader;
	private FollowModifierLoader mFollowModifierLoader;
	private ImageLoader mImageLoader;
	/**
	 * Signed-in user's id, parsed once in onCreate and used as the acting user for loading and for
	 * follow changes.
	 */
	private long mID = 0;

	private SuggestedFriendAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggested_friend);
		Views.inject(this);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(R.string.suggested_friends);
		// Long.valueOf throws NumberFormatException if the stored id is not a decimal number, so a
		// malformed preference stops the screen here.
		mID = Long.valueOf(PrefUtils.getIdValue(this));
		mImageLoader = ImageLoader.getInstance();
		mLoader = new SuggestedFriendLoader(this);
		mLoader.setListener(this);
		onRefresh();
		mFollowModifierLoader = new FollowModifierLoader(this);
		mFollowModifierLoader.setListner(this);
		mAdapter = new SuggestedFriendAdapter(this);
		lvContent.setAdapter(mAdapter);
	}

	/**
	 * Reloads the full suggestion list. It runs at start and after every successful follow change,
	 * so rows are rebuilt from fresh follow states rather than patched locally.
	 */
	private void onRefresh() {
		mLoader.loadFollower(mID, mID);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onLoadSucces(List<FeedDao> listData, Bundle bundle) {
		mAdapter.pushData(listData, bundle);
	}

	@Override
	public void onLoadFailed(Bundle bundle, Exception exception) {

	}

	@Override
	public void onLoadFinish(Bundle bundle) {
		// Fades the spinner to transparent rather than removing it, so it keeps its place in the
		// layout.
		ViewPropertyAnimator.animate(mProgressBar).alpha(0);
	}

	/**
	 * The button's tag holds the row's follow state as set in getView: true means already
	 * following, so the tap unfollows, and false means the tap follows. A button with no tag is
	 * ignored. Disabling it stops repeat taps from sending another request for the same row until
	 * the rows are bound again.
	 */
	private void modifyFollowState(ImageButton btnFollowModifier, long fid) {
		if (btnFollowModifier.getTag() != null) {
			if ((Boolean) btnFollowModifier.getTag()) {
				mFollowModifierLoader.remove(mID, fid);
			} else {
				mFollowModifierLoader.follow(mID, fid);
			}
			btnFollowModifier.setEnabled(false);
		}
	}

	@Override
	public void onComplete(int type, boolean succes, String message) {
		// A success triggers a full reload instead of flipping the one button locally; a failure
		// rebinds the rows, which enables the tapped button again.
		if (succes) {
			onRefresh();
		} else {
			Toast.makeText(this, "Connection error", Toast.LENGTH_SHORT).show();
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Binds FeedDao rows from BaseListAdapter's mListData into list_item_suggested_user views and
	 * reuses each row's SuggestedViewHolder.
	 */
	private class SuggestedFriendAdapter extends BaseListAdapter<FeedDao> {

		public SuggestedFriendAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SuggestedViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.list_item_suggested_user, null);
				holder = new SuggestedViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (SuggestedViewHolder) convertView.getTag();
				// attachProduct hides the container for users with no products, so a recycled row
				// must be made visible again before it is rebound.
				holder.container.setVisibility(View.VISIBLE);
			}
			final FeedDao feedDao = mListData.get(position);
			holder.txtTitle.setText(feedDao.getName());
			// The image and the tag are set together; modifyFollowState reads the Boolean tag when
			// the button is tapped, and disables the button that each bind enables again.
			if (feedDao.getFollowLiked()) {
				holder.btnFollow.setImageResource(R.drawable.btn_following);
				holder.btnFollow.setTag(true);
			} else {
				holder.btnFollow.setImageResource(R.drawable.btn_follow);
				holder.btnFollow.setTag(false);
			}
			holder.btnFollow.setEnabled(true);
			// Listeners are replaced on each bind, so a recycled row acts on its current FeedDao
			// and not on the one it was first inflated for.
			final SuggestedViewHolder finalHolder = holder;
			holder.btnFollow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					modifyFollowState(finalHolder.btnFollow, feedDao.getFid());
				}
			});
			holder.imgAvatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					navigateToUserProfile(feedDao);
				}
			});
			loadImage(holder.imgAvatar, feedDao.getFace());
			attachProduct(feedDao.getProducts(), holder.container);
			return convertView;
		}

		/**
		 * Shows the link's bitmap in the view. The loader drops a download whose view has been
		 * bound to another link since, and an empty link clears the view.
		 */
		private void loadImage(final ImageView imageView, String link) {
			mImageLoader.displayImage(link, imageView);
		}

		private void attachProduct(Product[] products,
				LinearLayout linearlayout) {
			// Recycled rows still hold the previous user's thumbnails, so they are cleared first.
			// At most four products are shown: with 6 products, Math.min(6, 4) gives 4 views; with
			// 0 the loop does nothing and the container is hidden below.
			linearlayout.removeAllViews();
			Logger.log(Log.INFO, "Attach Product..." + products.length);
			for (int i = 0; i < Math.min(products.length, 4); i++) {
				final Product product = products[i];
				ImageView imageView = new ImageView(mContext);
				// Each thumbnail is 100 by 100 raw pixels, not density-independent units.
				imageView.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
				linearlayout.addView(imageView);
				mImageLoader.displayImage(product.getPicture(), imageView);
				imageView.setClickable(true);
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						navigateToDetailProduct(product.getItemNo());
					}
				});
				Logger.log(Log.INFO, "load image:" + product.getPicture());
			}
			if (products.length == 0)
				linearlayout.setVisibility(View.GONE);
		}

		private void navigateToDetailProduct(long itemNo) {
			Intent intent = new Intent(mContext, DetailProductAct.class);
			intent.putExtra("ItemNo", itemNo);
			mContext.startActivity(intent);
		}

		/**
		 * The extras use literal string keys, including the differently cased "userCons.Name", so
		 * renaming one here changes what the profile screen receives.
		 */
		private void navigateToUserProfile(FeedDao feedDao) {
			Intent intent = new Intent(mContext, UserProfileAct.class);
			intent.putExtra("UserCons.CustomerID", feedDao.getCustomerID());
			intent.putExtra("UserCons.Face", feedDao.getFace());
			intent.putExtra("userCons.Name", feedDao.getName());
			intent.putExtra("UserCons.Fid", feedDao.getFid());
			mContext.startActivity(intent);
		}
	}

	/**
	 * Holds a row's view references, filled by Views.inject from the row layout and kept in the
	 * row's tag so reused rows skip the lookups.
	 */
	static class SuggestedViewHolder {
		@InjectView(R.id.btnFollowModifier)
		ImageButton btnFollow;
		@InjectView(R.id.lyContainer)
		LinearLayout container;
		@InjectView(R.id.imgContent)
		RoundedImageView imgAvatar;
		@InjectView(R.id.txtTitle)
		TextView txtTitle;

		public SuggestedViewHolder(View view) {
			Views.inject(this, view);
		}
	}
}
