/*
 * Lists a user's favourite products in a square-cell grid, opens product details on tap, and lets
 * the owner of the list remove entries. onCreateView binds the views, attaches the adapter, reads
 * the user id and customer id, and starts the load at once; onActivityCreated then sets the cell
 * width. Loaded products live in listFavorite, which the adapter reads directly, so each change to
 * that list is followed by notifyDataSetChanged. A removal runs through the adapter's own loader:
 * the tap stores the row index in pos and shows the shared progress dialog, and the adapter's
 * success callback removes that index and closes the dialog.
 */
package com.jalraro.favechic.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.Views;

import com.jalraro.favechic.R;
import com.jalraro.favechic.dao.LoginDao;
import com.jalraro.favechic.dao.Product;
import com.jalraro.favechic.listener.OnLoadListener;
import com.jalraro.favechic.loader.FavoriteLoader;
import com.jalraro.favechic.loader.RemoveFavoriteLoader;
import com.jalraro.favechic.shop.DetailProductAct;
import com.jalraro.favechic.util.Logger;
import com.jalraro.favechic.util.PrefUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FragmentFavorites extends BaseFragment implements OnLoadListener<Product>, AdapterView.OnItemClickListener {
	@InjectView(R.id.pbLoad)
	ProgressBar mProgressBar;
	@InjectView(R.id.txtNoData)
	TextView txtNoData;
	@InjectView(R.id.gridFavorites)
	GridView mGridFavorite;
	
	FavoriteAdapter mAdapter;
	
	FavoriteLoader mFavoriteLoader;
	/**
	 * One third of the display width, applied as both width and height of new cells.
	 */
	private int mWidht;
	
	/**
	 * id belongs to the user whose list is shown; it is compared with the signed-in user's id to
	 * decide whether remove buttons appear.
	 */
	private String id,username;
	ProgressDialog pDialog;
	List<Product> listFavorite = new ArrayList<Product>();
	/**
	 * Index of the row whose removal was last requested; a single field, so it holds only the most
	 * recent tap.
	 */
	private int pos;

	public static FragmentFavorites newInstance(Bundle bundle) {
		FragmentFavorites fragment = new FragmentFavorites();
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_favorites, null);
		Views.inject(this, view);
		
		mAdapter = new FavoriteAdapter(mContext);

		mGridFavorite.setAdapter(mAdapter);
		mGridFavorite.setOnItemClickListener(this);
		
		Bundle bundle = getArguments();
		// A bundle without these keys yields id "0" and a null username, because Bundle.getLong
		// defaults to 0 and getString to null.
		id = bundle == null? PrefUtils.getIdValue(mContext) : String.valueOf(bundle.getLong("UserCons.Fid"));
		username = bundle == null? PrefUtils.getCustomerIdValue(mContext) : bundle.getString("UserCons.CustomerID");
		
		Logger.log(Log.INFO, "Username:" + username + "-" + id);
		
		mFavoriteLoader = new FavoriteLoader(getActivity());
		mFavoriteLoader.setListener(this);
		onRefresh();
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		mWidht = display.getWidth() / 3;
	}
	
	public void onRefresh() {
		// Integer.parseInt throws NumberFormatException if id is null or not numeric.
		mFavoriteLoader.loadFavorite(Integer.parseInt(id), username);
	}

	@Override
	public void onLoadSucces(List<Product> listData, Bundle data) {
		// Clears and refills the same list object, so the adapter and later pos indexes refer to
		// the new data.
		listFavorite.clear();
		listFavorite.addAll(listData);
		mAdapter.notifyDataSetChanged();
		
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
		mProgressBar.setVisibility(View.GONE);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid position indexes listFavorite directly, the same list the adapter draws from.
		navigateToDetailProduct(listFavorite.get(position).getItemNo());
	}
	
	private void navigateToDetailProduct(long itemNo) {
		Intent intent = new Intent(mContext, DetailProductAct.class);
		intent.putExtra("ItemNo", itemNo);
		startActivity(intent);
	}
	
	/**
	 * Also listens to the remove loader, so removal results come back to these callbacks rather
	 * than to the fragment's.
	 */
	public class FavoriteAdapter extends BaseAdapter implements OnLoadListener<LoginDao> {
		
		ImageLoader mImageLoader;
		RemoveFavoriteLoader removefavoriteLoader;

		public FavoriteAdapter(Context context) {
			removefavoriteLoader = new RemoveFavoriteLoader(context);
			removefavoriteLoader.setListener(this);
			mImageLoader = ImageLoader.getInstance();
		}
		
		@Override
		public int getCount() {
			return listFavorite.size();
		}

		@Override
		public Object getItem(int position) {
			return  listFavorite.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ImageOnlyViewHolder holder;
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.row_image_only, null);
				// Size is set only when a view is inflated; recycled views keep the size they were
				// created with.
				convertView.setLayoutParams(new AbsListView.LayoutParams(mWidht, mWidht));
				holder = new ImageOnlyViewHolder(convertView);
				// only the owner of the list may remove favorites
				if(id.equals(PrefUtils.getIdValue(mContext))){
					holder.imgRemove.setVisibility(View.VISIBLE);
				}
				convertView.setTag(holder);
			} else {
				holder = (ImageOnlyViewHolder) convertView.getTag();
			}

			Product item = listFavorite.get(position);
			
			// load image
			mImageLoader.displayImage(item.getPicture(), holder.imgConent);
			// Keeps the button from taking focus, so the grid cell itself still receives item
			// clicks.
			holder.imgRemove.setFocusable(false);
			// A new listener is set on every bind so a recycled view removes the row it now shows,
			// captured through the final position.
			holder.imgRemove.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The request uses the signed-in user's id, not the id of the list being
					// viewed.
					String id = PrefUtils.getIdValue(mContext);
					pos = position;
					removefavoriteLoader.removeFav(id, listFavorite.get(position).getItemNo());
					// The dialog is created once and reused for later removals.
					if(pDialog == null) {
						pDialog = ProgressDialog.show(mContext, null, "Deleting...", true);
					}
					pDialog.show();
					
				}
			});
			return convertView;
		}
		
		@Override
		public void onLoadSucces(List<LoginDao> listData, Bundle data) {
			// Removes the row recorded in pos at tap time; the returned list itself is not used.
			listFavorite.remove(pos);
			mAdapter.notifyDataSetChanged();
			pDialog.dismiss();
		}

		@Override
		public void onLoadFailed(Bundle data, Exception e) {
			pDialog.dismiss();
			// Shows the message the loader stored in the bundle under the error-level key, so data
			// must be non-null here.
			Toast.makeText(mContext, data.getString(String.valueOf(Log.ERROR)), Toast.LENGTH_SHORT).show();
			
		}


		@Override
		public void onLoadFinish(Bundle data) {
			
		}
		
	}
	
	static class ImageOnlyViewHolder {
		@InjectView(R.id.imgProduct)
		ImageView imgConent;
		@InjectView(R.id.imgRemove)
		ImageButton imgRemove;

		public ImageOnlyViewHolder(View view) {
			Views.inject(this, view);
		}
	}
}
