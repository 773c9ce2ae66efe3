/*
 * Shows the signed-in user's social screen: three swipeable pages (friends, following, followers)
 * with tappable counters and a search drawer that slides down from the top. The view is inflated
 * and injected first, and the pager, listeners and user load are wired up once the activity
 * exists. The loader fills the counters, and onFeedCounterChange later overwrites them. When a new
 * count differs from the one on screen, all three child pages are refreshed. The adapter records
 * each page fragment it builds in the fields so that refreshAll can reach them.
 */
package com.jalraro.favechic.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.Views;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.jalraro.favechic.R;
import com.jalraro.favechic.SearchActivity;
import com.jalraro.favechic.dao.UserDao;
import com.jalraro.favechic.listener.OnFeedCountListener;
import com.jalraro.favechic.listener.OnLoadListener;
import com.jalraro.favechic.listener.OnNavigateFromFragmentListener;
import com.jalraro.favechic.loader.UserLoader;
import com.jalraro.favechic.social.FragmentFollower;
import com.jalraro.favechic.social.FragmentFollowing;
import com.jalraro.favechic.social.FragmentFriends;
import com.jalraro.favechic.util.Logger;
import com.jalraro.favechic.util.PrefUtils;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.List;

@SuppressLint("InflateParams")
public class SocialFragment extends BaseFragment implements OnLoadListener<UserDao>,
		View.OnClickListener, ViewPager.OnPageChangeListener {

	@InjectView(R.id.btnSearch) ImageButton btnSearch;
	@InjectView(R.id.inpQuery) EditText inpQuery;
	@InjectView(R.id.indicator) PagerSlidingTabStrip mIndicator;
	@InjectView(R.id.labelFollowing) LinearLayout labelFollowing;
	@InjectView(R.id.txtFollowing) TextView txtFollowingCount;
	@InjectView(R.id.labelFollowers) LinearLayout labelFollowers;
	@InjectView(R.id.txtFriends) TextView txtFriends;
	@InjectView(R.id.txtFollower) TextView txtFollowerCount;
	@InjectView(R.id.labelFriends) LinearLayout labelFriend;
	@InjectView(R.id.lyDrawer) View lyDrawer;
    @InjectView(R.id.pager) ViewPager mPager;


	// indicator
	private int mPadding;

	// attribute
	private String mID;
	private UserLoader mUserLoader;
	private OnNavigateFromFragmentListener mListener;
    private SocialPagerAdapter mAdapter;

    private FragmentFollowing mFragmentFollowing;
    private FragmentFollower mFragmentFollower;
    private FragmentFriends mFragmentFriends;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnNavigateFromFragmentListener, or this cast throws
		// ClassCastException.
		mListener = (OnNavigateFromFragmentListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_social, null);
        // Fills every @InjectView field from the inflated view, so it must run before any of those
        // fields is touched.
        Views.inject(this, view);
		setHasOptionsMenu(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		
		// hide the search drawer above its own position once it is measured
		lyDrawer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				lyDrawer.getViewTreeObserver().removeOnPreDrawListener(this);
				// Moves the drawer up by its own measured height so it starts hidden. Height is
				// only known once layout has run, which is why this waits for pre-draw. Removing
				// the listener first makes this run a single time.
				ViewHelper.setTranslationY(lyDrawer, -lyDrawer.getHeight());
				// Returning false cancels this frame, so the drawer is never drawn in its
				// unshifted position.
				return false;
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        labelFriend.setOnClickListener(this);
        labelFollowers.setOnClickListener(this);
        labelFollowing.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		
		// Construct the end range
		mPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f,
				getResources().getDisplayMetrics());


        // create the adapter for view pager
        mAdapter = new SocialPagerAdapter(getSherlockActivity().getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
        mPager.setPageMargin(10);
        // A limit of 3 covers all three pages, so each one is built and kept alive, and refreshAll
        // relies on every page field being set.
        mPager.setOffscreenPageLimit(3);
        mPager.setOnPageChangeListener(this);

		mIndicator.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_10sp));
		mIndicator.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		mIndicator.setTextColor(getResources().getColor(R.color.white));
        mIndicator.setViewPager(mPager);
		
		mID = PrefUtils.getIdValue(mContext);
		mUserLoader = new UserLoader(mContext);
		mUserLoader.setListener(this);
		// The stored id must be a numeric string, since Long.valueOf throws NumberFormatException
		// otherwise.
		mUserLoader.loadUser(Long.valueOf(mID) , true);
		
	}
	
	@Override
	public void onLoadSucces(List<UserDao> listData, Bundle parameters) {
		// Only the first user in the result is used, and an empty result leaves the counters
		// unchanged.
		if ( !listData.isEmpty() ){
			UserDao dao = listData.get(0);
			txtFollowerCount.setText(dao.getFollowers());
			txtFriends.setText(dao.getFriends());
		}
	}

	@Override
	public void onLoadFailed(Bundle parameters, Exception e) {
	}

	@Override
	public void onLoadFinish(Bundle parameters) {
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_social, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menuSearch:
				toggelSlider();
				break;
			case R.id.menuFindFriend:
				// Asks the host activity to navigate, and the fragment does nothing more itself.
				mListener.onNavigate(5);
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	// animate the lyDrawer
	private void toggelSlider(){
		// A translation of exactly 0 means the drawer is fully shown. Any other value, including
		// partway through an animation, counts as hidden.
		boolean isSliderOut = ViewHelper.getTranslationY(lyDrawer) == 0 ? true : false;
		if ( isSliderOut ){
			ViewPropertyAnimator.animate(lyDrawer).translationY(-lyDrawer.getHeight());
		}else{
			ViewPropertyAnimator.animate(lyDrawer).translationY(0);
		}
	}

	@Override
	public void onClick(View view) {
		if ( view == labelFriend) {
           // Label-to-page mapping must match getItem's positions: 0 friends, 1 following, 2
           // followers.
           mPager.setCurrentItem(0);
		}else if ( view == labelFollowing) {
            mPager.setCurrentItem(1);
		}else if ( view == labelFollowers) {
            mPager.setCurrentItem(2);
		}else if ( view == btnSearch) {
			// An empty query does nothing, so the drawer stays open. Otherwise the drawer is
			// closed and the search opens with the "name" type.
			if ( !TextUtils.isEmpty(inpQuery.getText().toString())){
				toggelSlider();
				String query = inpQuery.getText().toString();
				SearchActivity.startThisActivity(getActivity(), query, "name");
			}
		}
		
	}
	
	
	/**
	 * Update the data on social, if have change.
	 * 
	 * @param action used to detect what data should perform update.
	 * @param count to set the count to the UI
	 * @param parameters It included some parameter for this process
	 */
	public void onFeedCounterChange(int action, int count, Bundle parameters){
		if ( isAdded() && !isDetached()){

			// The check must run before the text is updated below, because it compares the
			// incoming count against the value still on screen.
			if ( isShouldRefresh(action, count, parameters)){
				refreshAll();
			}

			switch (action) {
				case OnFeedCountListener.TYPE_FOLLOWER:
					txtFollowerCount.setText(String.valueOf(count));
					break;
				case OnFeedCountListener.TYPE_FOLLOWING:
					txtFollowingCount.setText(String.valueOf(count));
					break;
				case OnFeedCountListener.TYPE_FRIEND:
					txtFriends.setText(String.valueOf(count));
					break;
				default:
					break;
			}
		}
	}

	private void refreshAll() {
		Logger.log(Log.WARN, "refresh all !!!");
		mFragmentFollower.onRefresh();
		mFragmentFollowing.onRefresh();
		mFragmentFriends.onRefresh();
	}

	private boolean isShouldRefresh(int action, int count, Bundle parameters) {

		// Counts flagged as loaded from local storage never trigger a refresh.
		if ( parameters != null && parameters.containsKey("ParamCons.LoadFromLocal")){
			return false;
		}

		boolean isShould = false;
		TextView txtView = null;
		switch (action) {
			case OnFeedCountListener.TYPE_FOLLOWER:
				txtView = txtFollowerCount;
				break;
			case OnFeedCountListener.TYPE_FOLLOWING:
				txtView = txtFollowingCount;
				break;
			case OnFeedCountListener.TYPE_FRIEND:
				txtView = txtFriends;
				break;
		}

		// other actions have no counter to compare against
		if ( txtView == null ){
			return false;
		}

		// An empty counter always triggers a refresh. Otherwise the shown number is compared to
		// count: shown "12" with count 15 refreshes, and with count 12 it does not. Non-numeric
		// text makes Integer.valueOf throw.
		if ( TextUtils.isEmpty(txtView.getText().toString())){
			isShould = true;

		}else{
			int result = Integer.valueOf(txtView.getText().toString());
			if ( result != count ){
				isShould = true;
			}
		}
		return isShould;
	}


	/**
	 * Adapter used to populate and persist fragments on the view pager.
	 */
	class SocialPagerAdapter extends FragmentStatePagerAdapter {
        private static final int PAGE_COUNT = 3;

        public SocialPagerAdapter(FragmentManager fm){
            super(getChildFragmentManager());
        }

        /**
         * Each call builds a fresh fragment and overwrites the matching field, so the field always
         * points to the latest instance the pager created. Positions outside 0–2 return null, and
         * getCount keeps the pager within that range.
         */
        @Override
        public Fragment getItem(int position) {
			BaseFeedFragment fragment = null;
            switch (position ){
                case 0:
                    mFragmentFriends = new FragmentFriends();
					fragment = mFragmentFriends;
                    break;
                case 1:
                    mFragmentFollowing = new FragmentFollowing();
					fragment = mFragmentFollowing;
                    break;
                case 2:
                    mFragmentFollower = new FragmentFollower();
					fragment = mFragmentFollower;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return String.valueOf(1);
        }
    }


	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if ( position == 1 ){
			int offset = labelFollowing.getWidth() + mPadding;
		}else if ( position == 2 ){
			int offset = labelFollowers.getWidth() + labelFollowing.getWidth() + (mPadding * 2);
		}
	}
}
