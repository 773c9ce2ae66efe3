/*
 * Supplies two profile pages, favorites then fave moments, each built by its newInstance factory
 * with the bundle given to the constructor. FragmentStatePagerAdapter may discard pages and ask
 * for them again, so getItem can run more than once for a position and passes the same bundle each
 * time. Positions other than 0 and 1 give null.
 */
package com.jalraro.favechic.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalraro.favechic.fragment.BaseFragment;
import com.jalraro.favechic.fragment.FragmentFaveMoments;
import com.jalraro.favechic.fragment.FragmentFavorites;

public class UserProfilePagerAdapter extends FragmentStatePagerAdapter {
	private Bundle mBundle;
	private static final int PAGE_COUNT = 2;
	public UserProfilePagerAdapter(FragmentManager fm, Bundle bundle) {
		super(fm);
		mBundle = bundle;
	}

	@Override
	public Fragment getItem(int position) {
		BaseFragment fragment = null;
		switch (position) {
		case 0:
			fragment = FragmentFavorites.newInstance(mBundle);
			break;
		case 1:
			fragment = FragmentFaveMoments.newInstance(mBundle);
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}
}
