/*
 * Base for list adapters that keep their rows in their own ArrayList; subclasses supply getView
 * and read rows through getItem.
 */
package com.jalraro.favechic.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	/**
	 * pushData copies items into this list, so later changes to the caller's list are not shown
	 * until the next push.
	 */
	protected List<T> mListData = new ArrayList<T>();

	public BaseListAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}

	/** Replaces the shown items with the given list. */
	public void pushData(List<T> data, Bundle bundle) {
		mListData.clear();
		// The bundle is not read at this level.
		mListData.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public T getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list is replaced.
		return position;
	}

}
