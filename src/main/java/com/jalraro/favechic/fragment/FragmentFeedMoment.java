/*
 * Shows the signed-in user's feed as a list that requests more items when scrolled to its end,
 * with a refresh action in the action bar. onActivityCreated sets up the action bar, builds the
 * adapter with the screen width, adds a footer spinner, and starts the first load while fading the
 * list out and the central spinner in. Results go to the adapter's pushData together with the
 * result bundle, and the list fades back in. onScroll starts a further request only while
 * isLoading is false, and onLoadFinish clears that flag again.
 */
package com.jalraro.favechic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.InjectView;
import butterknife.Views;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.jalraro.favechic.R;
import com.jalraro.favechic.adapter.FeedMomentListAdapter;
import com.jalraro.favechic.dao.FeedMomentDao;
import com.jalraro.favechic.listener.OnLoadListener;
import com.jalraro.favechic.loader.FeedLoader;
import com.jalraro.favechic.util.PrefUtils;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.List;

public class FragmentFeedMoment extends BaseFragment implements AdapterView.OnItemClickListener, OnLoadListener<FeedMomentDao>, AbsListView.OnScrollListener {
	@InjectView(R.id.pbLoad)
	ProgressBar mProgressBar;
	@InjectView(R.id.lvContent)
	ListView lvContent;

	private FeedMomentListAdapter mAdapter;
	private FeedLoader mLoader;
	private String mID;
	/**
	 * True from a scroll-triggered request until a finish that did not come from local storage.
	 */
	private boolean isLoading = false;
	private ProgressBar mFooterProgressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_feed, container, false);
		Views.inject(this, view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowHomeEnabled(false);
		ab.setTitle(R.string.feed);

		mID = PrefUtils.getIdValue(mContext);

		mAdapter = new FeedMomentListAdapter(mContext, getActivity().getWindowManager().getDefaultDisplay().getWidth());

		// Inflated with the list as parent but not attached, so its layout params fit a list row;
		// the footer is added before setAdapter as older ListView versions require.
		View footer = mInflater.inflate(R.layout.row_footer_loading, lvContent, false);
		mFooterProgressBar = (ProgressBar) footer.findViewById(R.id.pbFooterLoad);
		lvContent.addFooterView(footer);
		lvContent.setAdapter(mAdapter);
		lvContent.setOnItemClickListener(this);
		lvContent.setOnScrollListener(this);
		lvContent.setFastScrollEnabled(true);

		mLoader = new FeedLoader(mContext);
		mLoader.setListener(this);

		// Shows the central spinner and hides the list until the first result arrives.
		ViewPropertyAnimator.animate(mProgressBar).alpha(1f);
		ViewPropertyAnimator.animate(lvContent).alpha(0f);
		mLoader.loadFriend(Integer.valueOf(mID));
	}

	private void onRefresh() {
		ViewPropertyAnimator.animate(mProgressBar).alpha(1f);
		ViewPropertyAnimator.animate(lvContent).alpha(0f);

		mLoader.loadFriend(Integer.valueOf(mID), true);
		if (mAdapter != null && mAdapter.getCount() > 0) {
			// Jumps back to the top so the refreshed items are seen from the start.
			lvContent.setSelection(0);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_feed, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the refresh item is handled here; every item still goes on to the superclass.
		if (item.getItemId() == R.id.btnRefresh) {
			onRefresh();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onLoadSucces(List<FeedMomentDao> listData, Bundle data) {
		mAdapter.pushData(listData, data);
		ViewPropertyAnimator.animate(lvContent).alpha(1f);
	}

	@Override
	public void onLoadFailed(Bundle data, Exception e) {
		ViewPropertyAnimator.animate(lvContent).alpha(1f);
	}

	@Override
	public void onLoadFinish(Bundle data) {
		ViewPropertyAnimator.animate(mProgressBar).alpha(0f);
		
		// A null bundle or one without the local-storage key counts as a network finish; a
		// local-cache finish leaves the footer and flag for the later one to clear.
		if(data == null || !data.containsKey("ParamCons.LoadFromLocal")) {
			mFooterProgressBar.setVisibility(View.GONE);
			isLoading = false;
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// load the next page when the end of the list is reached
		if ((firstVisibleItem + visibleItemCount) >= totalItemCount && !isLoading && mAdapter != null && mAdapter.getCount() > 2) {
			// totalItemCount includes the footer, so with 10 feed rows it is 11 and the request
			// fires once the footer comes on screen; the count above 2 keeps an empty or
			// near-empty list from triggering it.
			mLoader.loadFriend(Integer.valueOf(mID));
			mFooterProgressBar.setVisibility(View.VISIBLE);
			isLoading = true;
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

}
