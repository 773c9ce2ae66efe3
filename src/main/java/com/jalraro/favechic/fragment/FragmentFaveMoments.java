/*
 * Shows a user's favourite moments as a three-column grid of square thumbnails and opens a detail
 * screen for the tapped moment. onCreateView only inflates and binds the views. onActivityCreated
 * then measures the cell size, creates the loader and adapter, picks the user id from the
 * arguments or the stored preferences, and starts the load. The loader answers through
 * onLoadSucces, onLoadFailed and onLoadFinish, which fill the adapter and switch the empty-state
 * text and progress bar. mWidth and mImageLoader are set before the adapter is attached, because
 * every row it draws reads them.
 */
package com.jalraro.favechic.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.Views;

import com.jalraro.favechic.R;
import com.jalraro.favechic.adapter.BaseListAdapter;
import com.jalraro.favechic.dao.ImageMoment;
import com.jalraro.favechic.dao.MomentDao;
import com.jalraro.favechic.listener.OnLoadListener;
import com.jalraro.favechic.loader.FaveMomentLoader;
import com.jalraro.favechic.profile.DetailMomentAct;
import com.jalraro.favechic.util.PrefUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FragmentFaveMoments extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, OnLoadListener<MomentDao> {
	@InjectView(R.id.gridFavorites)
	GridView mGridFavorites;
	@InjectView(R.id.pbLoad)
	ProgressBar mProgressBar;
	@InjectView(R.id.txtNoData)
	TextView txtNoData;

	private FaveMomentAdapter mAdapter;
	private FaveMomentLoader mLoader;

	private int mWidth;
	private ImageLoader mImageLoader;

	public static FragmentFaveMoments newInstance(Bundle bundle) {
		FragmentFaveMoments fragment = new FragmentFaveMoments();
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_fave_moments, null);

		Views.inject(this, view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mImageLoader = ImageLoader.getInstance();

		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// One third of the display width, used as both width and height of each cell; a 1080 px
		// wide screen gives 360 px square cells.
		mWidth = display.getWidth() / 3;

		mLoader = new FaveMomentLoader(mContext);
		mAdapter = new FaveMomentAdapter(mContext);

		mLoader.setListener(this);

		mGridFavorites.setAdapter(mAdapter);
		mGridFavorites.setOnItemClickListener(this);

		Bundle bundle = getArguments();
		String id;
		// The friend id arrives as a long and is turned into a String here and parsed back at the
		// load call. Its String form goes through the same parse as the preference value.
		if(bundle != null && bundle.containsKey("UserCons.Fid")) {
			id = String.valueOf(bundle.getLong("UserCons.Fid"));
		} else {
			id = PrefUtils.getIdValue(mContext);
		}
		// Integer.valueOf throws NumberFormatException for a null or non-numeric id, or for a long
		// above Integer.MAX_VALUE.
		mLoader.loadFaveMoment(Integer.valueOf(id));
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onLoadSucces(List<MomentDao> listData, Bundle data) {
		mAdapter.pushData(listData, data);
		// An empty result still reaches the adapter first, then the no-data message is shown over
		// the empty grid.
		if(listData.size() == 0) {
			txtNoData.setText(R.string.no_data);
			txtNoData.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoadFailed(Bundle data, Exception e) {
		txtNoData.setText(R.string.error_cannot_load);
		txtNoData.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadFinish(Bundle data) {
		// Hides the spinner once the loader reports completion, independent of which result
		// callback ran.
		mProgressBar.setVisibility(View.GONE);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Grid positions map one-to-one to adapter items because the grid has no header views.
		MomentDao item = mAdapter.getItem(position);
		navigateToDetailMoment(item.getImageMoments(), item.getItemNo(), item.getDescription());
	}

	/**
	 * Copies the array into an ArrayList so the list can go through putExtra's Serializable
	 * overload.
	 */
	private void navigateToDetailMoment(ImageMoment[] momments, long itemNo, String description) {
		ArrayList<ImageMoment> momentList = new ArrayList<ImageMoment>();
		for(int i = 0; i < momments.length; i++) {
			momentList.add(momments[i]);
		}
		Intent intent = new Intent(mContext, DetailMomentAct.class);
		intent.putExtra("DetailMomentAct.Moment", momentList);
		intent.putExtra("DetailMomentAct.ID", itemNo);
		intent.putExtra("DetailMomentAct.Description", description);
		startActivity(intent);
	}

	/**
	 * Draws rows from the data held by BaseListAdapter, using its inflater and list, and relies on
	 * the outer fragment's mWidth and mImageLoader.
	 */
	private class FaveMomentAdapter extends BaseListAdapter<MomentDao> {

		public FaveMomentAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FaveMomentViewHolder holder;

			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.row_image_only, null);
				holder = new FaveMomentViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (FaveMomentViewHolder) convertView.getTag();
				// Clears the recycled image so the previous row's picture does not show while the
				// new one loads.
				holder.imgProduct.setImageDrawable(null);
			}
			holder.position = position;

			// Every bind reapplies the square mWidth by mWidth size, so recycled and new views
			// match.
			convertView.setLayoutParams(new AbsListView.LayoutParams(mWidth, mWidth));
			MomentDao item = mListData.get(position);
			if(holder.position == position) {
				loadImage(item.getImageMoments(), holder.imgProduct);
			}
			return convertView;
		}

		private void loadImage(ImageMoment[] images, ImageView imgProduct) {
			String url = null;
			// Only the first image is shown; an empty array passes a null url to the image loader.
			if(images.length > 0) {
				url = images[0].getUrl();
			}
			mImageLoader.displayImage(url, imgProduct);
		}

	}

	static class FaveMomentViewHolder {
		@InjectView(R.id.imgProduct)
		ImageView imgProduct;
		@InjectView(R.id.tvDescription)
		TextView tvDescription;
		
		/**
		 * -1 marks a holder that has not yet been bound to a position.
		 */
		int position = -1;

		public FaveMomentViewHolder(View view) {
			Views.inject(this, view);
		}
	}
}
