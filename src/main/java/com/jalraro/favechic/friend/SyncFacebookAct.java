/*
 * Lists the signed-in user's Facebook friends as returned by the service and lets the user follow
 * or unfollow them. onCreate opens a Facebook session and requests the friend list. Each friend
 * becomes a <user> XML fragment added to the shared userid string, and the gathered fragments go
 * to SearchFacebookLoader in batches. Each successful batch is appended to listData and redrawn by
 * MyAdapter. Follow taps go through FollowModifierLoader, and each successful change sends the
 * current userid string again. The Done item either closes the screen or, when it was started with
 * the "facebook" extra, moves on into the app.
 */
package com.jalraro.favechic.friend;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.Views;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jalraro.favechic.BaseActivity;
import com.jalraro.favechic.MainActivity;
import com.jalraro.favechic.R;
import com.jalraro.favechic.TutorialAct;
import com.jalraro.favechic.dao.FeedDao;
import com.jalraro.favechic.listener.OnLoadListener;
import com.jalraro.favechic.loader.FollowModifierLoader;
import com.jalraro.favechic.loader.SearchFacebookLoader;
import com.jalraro.favechic.profile.UserProfileAct;
import com.jalraro.favechic.util.Logger;
import com.jalraro.favechic.util.PrefUtils;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SyncFacebookAct extends BaseActivity implements
		OnLoadListener<FeedDao>, FollowModifierLoader.OnFollowModifierListener,
		AbsListView.OnScrollListener {

	@InjectView(R.id.listUser)
	ListView mListView;

	@InjectView(R.id.pbLoad)
	ProgressBar mProgressBar;

	@InjectView(R.id.txtNoData)
	TextView tvNoData;

	MyAdapter adapter;

	private SearchFacebookLoader mFacebookLoader;
	private FollowModifierLoader mFollowModifierLoader;

	/**
	 * Set from the "facebook" intent extra; it decides whether Done enters the app or just closes.
	 */
	private boolean facebook;
	private String id;
	/**
	 * XML fragments for friends not yet sent. The batch send resets it after keeping it in batches,
	 * which onComplete sends again.
	 */
	private String userid = "";
	private List<String> batches = new ArrayList<String>();

	/**
	 * Shared by the loader callback and MyAdapter. onLoadSucces only appends, so the list grows
	 * across batches.
	 */
	private List<FeedDao> listData = new ArrayList<FeedDao>();

	// Escapes a value for inclusion in the XML request body
	private static String escapeXml(String value) {
		// TextUtils.htmlEncode replaces <, >, &, quotes and apostrophes with entities, so "Tom &
		// Jerry" becomes "Tom &amp; Jerry". A null value comes back as null, which string
		// concatenation then writes as the text null.
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search_user);
		Views.inject(this);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.facebook_friends);

		facebook = getIntent().getBooleanExtra("facebook", false);

		listData.clear();
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnScrollListener(this);

		mFacebookLoader = new SearchFacebookLoader(this);
		mFacebookLoader.setListener(this);

		mFollowModifierLoader = new FollowModifierLoader(this);
		mFollowModifierLoader.setListner(this);

		// Kept as a string because it goes straight to SearchFacebookLoader; modifyFollowState
		// parses it to a long.
		id = PrefUtils.getIdValue(this);

		// Passing true allows the Facebook login UI. Its result comes back through
		// onActivityResult, which must forward it to the session for this callback to fire with an
		// opened session.
		Session.openActiveSession(this, true, new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state,
					Exception exception) {

				Logger.log(exception);
				if (session != null && session.isOpened()) {
					Request friendsRequest = Request.newMyFriendsRequest(session,
							new Request.GraphUserListCallback() {

								@Override
								public void onCompleted(List<GraphUser> users,
										Response res) {

									String first_name, last_name;
									// Counts friends since the last send. On the 30th friend i
									// reaches 30, so the 29 fragments already gathered are sent,
									// the counter and the string are reset, and that 30th friend
									// starts the next batch. The friends gathered after the last
									// send are sent after the loop and stay in userid; with no
									// friends at all the empty list is sent, so the screen ends
									// its loading with the no-data text.
									int i = 0;
									for (GraphUser u : users) {

										i++;
										if (i % 30 == 0) {
											batches.add(userid);
											mFacebookLoader.loadFacebook(id,
													userid);
											i = 0;
											userid = "";
										}

										first_name = null;
										last_name = null;

										// Names are split on single spaces and only the first two
										// parts are used: "Ann Marie Lee" gives first name Ann and
										// last name Marie. A name without a space goes whole into
										// first_name with an empty last_name.
										if (u.getName().contains(" ")) {
											String[] nameParts = u.getName().split(
													" ");
											first_name = nameParts[0];
											last_name = nameParts[1];
										}
										if (first_name == null) {
											userid += "<user><userid>"
													+ escapeXml(u.getId()) + "</userid>"
													+ "<name>" + escapeXml(u.getName())
													+ "</name><first_name>"
													+ escapeXml(u.getName())
													+ "</first_name>"
													+ "<last_name>"
													+ "</last_name></user>";
										} else {
											userid += "<user><userid>"
													+ escapeXml(u.getId())
													+ "</userid><name>"
													+ escapeXml(u.getName())
													+ "</name><first_name>"
													+ escapeXml(first_name)
													+ "</first_name>"
													+ "<last_name>" + escapeXml(last_name)
													+ "</last_name></user>";
										}
									}
									if (userid.length() > 0 || batches.isEmpty()) {
										batches.add(userid);
										mFacebookLoader.loadFacebook(id, userid);
									}
								}
							});
					friendsRequest.executeAsync();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the login activity's result to the Facebook session; without it, the session
		// opened in onCreate does not finish its login.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}

	@Override
	public void onLoadSucces(List<FeedDao> listData, Bundle bundle) {
		// An empty batch shows the no-data text while no other batch has brought rows; otherwise
		// the batch is appended, the list is refreshed and the text hidden.
		if (listData.size() == 0 && this.listData.isEmpty())
			tvNoData.setVisibility(View.VISIBLE);
		else {
			this.listData.addAll(listData);
			adapter.notifyDataSetChanged();
			tvNoData.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLoadFailed(Bundle bundle, Exception exception) {
	}

	@Override
	public void onLoadFinish(Bundle bundle) {
		mProgressBar.setVisibility(View.GONE);
	}

	protected void navigateToUserProfile(FeedDao feedDao) {
		Intent intent = new Intent(this, UserProfileAct.class);
		intent.putExtra("UserCons.CustomerID", feedDao.getCustomerID());
		intent.putExtra("UserCons.Face", feedDao.getFace());
		intent.putExtra("userCons.Name", feedDao.getName());
		intent.putExtra("UserCons.Fid", Long.valueOf(feedDao.getId()));
		startActivity(intent);
	}

	/**
	 * fid is the row's FeedDao.getId() string. Both ids go through Long.valueOf, which throws
	 * NumberFormatException on non-numeric text. The Boolean tag from getView chooses unfollow
	 * (true) or follow (false), and disabling the button blocks repeat taps while the request
	 * runs; getView enables it again when the rows are bound after the answer.
	 */
	private void modifyFollowState(ImageButton btnFollowModifier, String fid) {
		if (btnFollowModifier.getTag() != null) {
			if ((Boolean) btnFollowModifier.getTag()) {
				mFollowModifierLoader.remove(Long.valueOf(id),
						Long.valueOf(fid));
			} else {
				mFollowModifierLoader
						.follow(Long.valueOf(id), Long.valueOf(fid));
			}
			btnFollowModifier.setEnabled(false);
		}
	}

	@Override
	public void onComplete(int type, boolean succes, String message) {
		// On success the rows are cleared and every batch is sent again, so the returned rows come
		// back through onLoadSucces with their new follow state. A failure rebinds the rows, which
		// enables the tapped button again.
		if (succes) {
			listData.clear();
			adapter.notifyDataSetChanged();
			for (String batch : batches)
				mFacebookLoader.loadFacebook(id, batch);
		} else {
			Toast.makeText(this, "Connection error", Toast.LENGTH_SHORT).show();
			adapter.notifyDataSetChanged();
		}
	}

	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {

			// New rows hide the chat, close, shopping and voice-chat buttons of the shared
			// follower layout. The expand button is only made invisible, so it keeps its space.
			// Reused rows keep these settings and only drop the old avatar, so it does not show
			// while the new one loads.
			if (v == null) {
				v = getLayoutInflater().inflate(
						R.layout.list_item_following_follower, null);

				v.findViewById(R.id.btnPopChat).setVisibility(View.GONE);
				v.findViewById(R.id.btnPopClose).setVisibility(View.GONE);
				v.findViewById(R.id.btnExpandAction).setVisibility(
						View.INVISIBLE);
				v.findViewById(R.id.btnPopShopping).setVisibility(View.GONE);
				v.findViewById(R.id.btnPopVoiceChat).setVisibility(View.GONE);
			} else {
				ImageView imgContent = (ImageView) v
						.findViewById(R.id.imgContent);
				imgContent.setImageDrawable(null);
			}

			final TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
			final ImageView imgContent = (ImageView) v
					.findViewById(R.id.imgContent);
			final ImageButton btnFollow = (ImageButton) v
					.findViewById(R.id.btnFollowModifier);

			final FeedDao feedDao = listData.get(position);

			txtTitle.setText(feedDao.getName());
			if (feedDao.getFollowLiked()) {
				btnFollow.setImageResource(R.drawable.btn_following);
				btnFollow.setTag(true);
			} else {
				btnFollow.setImageResource(R.drawable.btn_follow);
				btnFollow.setTag(false);
			}
			btnFollow.setEnabled(true);

			// The loader sets the bitmap on imgContent unless the row has been bound to another
			// user's avatar since.
			ImageLoader.getInstance().displayImage(feedDao.getFace(), imgContent);
			imgContent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					navigateToUserProfile(feedDao);
				}
			});
			btnFollow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					modifyFollowState(btnFollow, feedDao.getId());
				}
			});
			return v;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the Done action, matched by case 1 in onOptionsItemSelected.
		menu.add(Menu.NONE, 1, Menu.NONE, "Done").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case 1:
			if (facebook) {
				navigateToApp();
			} else
				finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void navigateToApp() {
		Intent intent;
		// When PrefUtils.isFirstInstall returns true the user goes to TutorialAct, otherwise to
		// MainActivity, as after any login. This screen finishes either way, so Back does not
		// return to it.
		if (PrefUtils.isFirstInstall(this)) {
			intent = new Intent(this, TutorialAct.class);
			startActivity(intent);
		} else {
			intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
		finish();
	}

	private int mLastVisibleItem = 1;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int lastItem = (firstVisibleItem + visibleItemCount);
		if ((lastItem > mLastVisibleItem)) {

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
}
