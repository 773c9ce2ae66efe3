/*
 * Screen for finding and following friends. Three rows open other screens: email search, Facebook
 * sync and suggested friends. The two search buttons send the phone or username text to
 * AddFriendLoader. When that load succeeds, onLoadSucces follows the first match through
 * FollowModifierLoader, and onComplete then reports the result in a toast. Both loaders share the
 * user id read in onActivityCreated, so they work only once that step has run.
 */
package com.jalraro.favechic.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.Views;

import com.actionbarsherlock.view.MenuItem;
import com.jalraro.favechic.R;
import com.jalraro.favechic.SearchActivity;
import com.jalraro.favechic.dao.FeedDao;
import com.jalraro.favechic.friend.SuggestedFriendAct;
import com.jalraro.favechic.friend.SyncFacebookAct;
import com.jalraro.favechic.listener.OnLoadListener;
import com.jalraro.favechic.listener.OnNavigateFromFragmentListener;
import com.jalraro.favechic.loader.AddFriendLoader;
import com.jalraro.favechic.loader.FollowModifierLoader;
import com.jalraro.favechic.util.PrefUtils;

import java.util.List;

public class FragmentFindFriend extends BaseFragment implements
		View.OnClickListener, OnLoadListener<FeedDao>, FollowModifierLoader.OnFollowModifierListener {

	private OnNavigateFromFragmentListener mListener;
	@InjectView(R.id.txtUsername)
	EditText inpUsername;
	@InjectView(R.id.btnSearchUsername)
	ImageButton btnSearchUsername;
	@InjectView(R.id.btnSearchPhone)
	ImageButton btnSearchPhone;
	@InjectView(R.id.txtPhone)
	EditText inpPhone;

	/**
	 * Holds the current user's id as a string. Every add and follow call parses it with
	 * Long.valueOf, so it must hold a decimal long.
	 */
	private String mID;
	private AddFriendLoader mAddFriendLoader;
	private FollowModifierLoader mFollowModifierLoader;

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		// Any host activity must implement the navigate listener, or this cast throws
		// ClassCastException on attach.
		mListener = (OnNavigateFromFragmentListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated with a null root, so layout params from container are not applied
		// to it.
		View view = inflater.inflate(R.layout.fragment_find_friend, null);
		view.findViewById(R.id.linSearchEmail).setOnClickListener(this);
		view.findViewById(R.id.linSearchFacebook).setOnClickListener(this);
		view.findViewById(R.id.linSuggestion).setOnClickListener(this);
		// Injection fills btnSearchPhone and btnSearchUsername, so it must come before the two
		// setOnClickListener calls below. The three rows above are wired straight from the view
		// instead.
		Views.inject(this, view);
		btnSearchPhone.setOnClickListener(this);
		btnSearchUsername.setOnClickListener(this);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// This lets the action bar's home button reach onOptionsItemSelected.
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The loaders are built after the view exists and report back to this fragment. Adds come
		// back through the OnLoadListener callbacks, and follows come back through onComplete.
		mAddFriendLoader = new AddFriendLoader(mContext);
		mAddFriendLoader.setListener(this);
		mID = PrefUtils.getIdValue(mContext);
		mFollowModifierLoader = new FollowModifierLoader(mContext);
		mFollowModifierLoader.setListner(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home)
			mListener.onNavigate(4);
		// super still runs for home, so the event is not consumed here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.linSearchFacebook:
			navigateToSyncFacebook();
			break;
		case R.id.linSearchEmail:
			SearchActivity.startThisActivity(mContext, null, "email");
			break;
		case R.id.linSuggestion:
			navigateToSuggestedFriendAct();
			break;
		case R.id.btnSearchPhone:
			// The third argument is true when the text comes from the phone field and false for
			// the username field. The text is passed unchecked, even when empty.
			mAddFriendLoader.addFriend(Long.valueOf(mID), inpPhone.getText()
					.toString(), true);
			break;
		case R.id.btnSearchUsername:
			mAddFriendLoader.addFriend(Long.valueOf(mID), inpUsername.getText()
					.toString(), false);
			break;
		default:
			break;
		}
	}

	private void navigateToSyncFacebook() {

		Intent intent = new Intent(mContext, SyncFacebookAct.class);
		intent.putExtra("facebook", false);
		startActivity(intent);
	}

	private void navigateToSuggestedFriendAct() {

		Intent intent = new Intent(mContext, SuggestedFriendAct.class);
		startActivity(intent);
	}

	/** Follows the first user matched by the phone or username search. **/
	@Override
	public void onLoadSucces(List<FeedDao> listData, Bundle bundle) {

		// Both inputs are cleared on every successful load, not only the one that was searched.
		inpPhone.getEditableText().clear();
		inpUsername.getEditableText().clear();
		if (listData.size() == 0) {
			Toast.makeText(mContext, "No matched user found", Toast.LENGTH_SHORT).show();
		} else {
			mFollowModifierLoader.follow(Long.valueOf(mID),
					Long.valueOf(listData.get(0).getId()));
		}
	}

	@Override
	public void onLoadFailed(Bundle bundle, Exception e) {

		// Every failure shows the same connection message, whatever e is. The exception is neither
		// shown nor logged.
		Toast.makeText(mContext, "Connection error", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Nothing is needed when a load ends, because success and failure each have their own
	 * callback.
	 */
	@Override
	public void onLoadFinish(Bundle bundle) {

	}

	@Override
	public void onComplete(int type, boolean succes, String message) {

		// type is ignored, so every follow result is reported the same way.
		if (succes) {
			Toast.makeText(mContext, "Friend request sent", Toast.LENGTH_SHORT).show();
		} else {
			// A null message falls back to the fixed text, while an empty one is shown as is.
			String mess = message == null ? "Can't follow that user this time" : message;
			Toast.makeText(mContext, mess, Toast.LENGTH_SHORT).show();
		}
	}
}
