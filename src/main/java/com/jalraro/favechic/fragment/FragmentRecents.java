/*
 * Shows the products loaded by RecentLoader as a three-column grid of square images, and opens a
 * product's detail screen when it is tapped. onCreateView asks the loader for the stored user's
 * items and registers this fragment as the listener. The fragment copies each result into
 * listRecent, which the inner adapter reads. A failed load leaves the grid as it was.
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
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.jalraro.favechic.R;
import com.jalraro.favechic.dao.Product;
import com.jalraro.favechic.listener.OnLoadListener;
import com.jalraro.favechic.loader.RecentLoader;
import com.jalraro.favechic.shop.DetailProductAct;
import com.jalraro.favechic.util.PrefUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FragmentRecents extends BaseFragment implements
		OnLoadListener<Product>, AdapterView.OnItemClickListener {

	GridView gridRecent;
	LayoutInflater inflater;
	List<Product> listRecent = new ArrayList<Product>();
	RecentAdapter adapter;
	RecentLoader recentLoader;
	/**
	 * Cell side in pixels, a third of the display width; a 1080px-wide display gives 360.
	 */
	private int mWidth;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recents, null);
		this.inflater = inflater;
		gridRecent = (GridView) view.findViewById(R.id.gridRecent);
		gridRecent.setOnItemClickListener(this);
		String id = PrefUtils.getIdValue(mContext);
		recentLoader = new RecentLoader(mContext);
		recentLoader.setListener(this);
		// The stored id must parse as an int, or Integer.parseInt throws.
		recentLoader.loadRecent(Integer.parseInt(id));

		adapter = new RecentAdapter();
		gridRecent.setAdapter(adapter);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		mWidth = display.getWidth() / 3;
	}

	@Override
	public void onLoadSucces(List<Product> listData, Bundle params) {
		// Replaces the list rather than appending to it, so a repeated load does not duplicate
		// items.
		listRecent.clear();
		listRecent.addAll(listData);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoadFailed(Bundle params, Exception error) {

	}

	@Override
	public void onLoadFinish(Bundle params) {

	}

	public class RecentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listRecent.size();
		}

		@Override
		public Object getItem(int position) {
			return listRecent.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_image_only, null);
			}

			// Layout params are set on every bind, recycled view or not, so every cell stays
			// mWidth square.
			convertView.setLayoutParams(new AbsListView.LayoutParams(mWidth, mWidth));

			ImageView imgFavorite = (ImageView) convertView
					.findViewById(R.id.imgProduct);
			ImageLoader.getInstance().displayImage(
					listRecent.get(position).getPicture(), imgFavorite);

			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes listRecent, the same list the adapter shows.
		navigateToDetailProduct(listRecent.get(position).getItemNo());
	}

	private void navigateToDetailProduct(long ItemNo) {
		Intent intent = new Intent(mContext, DetailProductAct.class);
		// Put as a long under "ItemNo", so the detail screen has to read it as a long.
		intent.putExtra("ItemNo", ItemNo);
		startActivity(intent);
	}

}
