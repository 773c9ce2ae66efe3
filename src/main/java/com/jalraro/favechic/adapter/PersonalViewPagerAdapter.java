/*
 * Supplies the four tabs of a view pager and builds a new fragment for each position in a fixed
 * order: favorites, fave moments, shopping chart and recents.
 */
package com.jalraro.favechic.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalraro.favechic.fragment.BaseFragment;
import com.jalraro.favechic.fragment.FragmentFaveMoments;
import com.jalraro.favechic.fragment.FragmentFavorites;
import com.jalraro.favechic.fragment.FragmentRecents;
import com.jalraro.favechic.fragment.FragmentShopingChart;

public class PersonalViewPagerAdapter extends FragmentPagerAdapter {
  final int PAGE_COUNT = 4;

  public PersonalViewPagerAdapter(FragmentManager fm) {
    super(fm);
  }

  /**
   * The pager calls this when it needs a fragment for a position; a position outside 0 to 3
   * matches no case and returns null, and getCount keeps the pager within that range.
   */
  @Override
  public Fragment getItem(int position) {
    BaseFragment fragment = null;
    switch (position) {
    case 0:
      fragment = new FragmentFavorites();
      break;
    case 1:
      fragment = new FragmentFaveMoments();
      break;
      
    case 2:
      fragment = new FragmentShopingChart();
      break;
    case 3:
      fragment = new FragmentRecents();
      break;
    }
    return fragment;
  }

  @Override
  public int getCount() {
    return PAGE_COUNT;
  }
  
}
