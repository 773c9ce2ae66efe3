/*
 * Base for the app's fragments. In onAttach it caches the attaching activity as a Context, and a
 * LayoutInflater built for it. It also gives subclasses the Sherlock action bar and an empty hook
 * for incoming actions.
 */
package com.jalraro.favechic.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;

public class BaseFragment extends SherlockFragment {

	/**
	 * Null until onAttach runs, so subclasses can rely on them from onAttach onward, for example
	 * in onCreateView.
	 */
	protected Context mContext;
	protected LayoutInflater mInflater;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		mInflater = LayoutInflater.from(activity);
	}

	protected ActionBar getSupportActionBar() {
		// Reaches the action bar through the hosting Sherlock activity, so it needs the fragment
		// to be attached.
		return getSherlockActivity().getSupportActionBar();
	}

	/** Receives a shop-together action; fragments that follow remote actions override it. */
	public void onHandleIntent(Bundle extra) {
	}

}
