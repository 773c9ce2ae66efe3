package com.jalraro.favechic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.jalraro.favechic.adapter.FeedListAdapter;
import com.jalraro.favechic.dao.FeedDao;
import com.jalraro.favechic.dao.Product;
import com.jalraro.favechic.listener.OnLoadListener;
import com.jalraro.favechic.loader.AddFriendLoader;
import com.jalraro.favechic.loader.FollowModifierLoader;
import com.jalraro.favechic.loader.SearchLoader;
import com.jalraro.favechic.util.PrefUtils;

import java.util.List;

/**
 * People search. Type "name" searches the given query through SearchLoader; type "email" asks for
 * an e-mail and looks it up through AddFriendLoader. Rows open the profile and products as
 * FeedListAdapter does; tapping a row asks to follow or unfollow that user, then the search runs
 * again.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, OnLoadListener<FeedDao>,
		FollowModifierLoader.OnFollowModifierListener {

	public static void startThisActivity(Context context, String query, String type) {
		Intent intent = new Intent(context, SearchActivity.class);
		intent.putExtra("SearchActivity.Query", query);
		intent.putExtra("SearchActivity.Type", type);
		context.startActivity(intent);
	}

	private EditText inpQuery;
	private ProgressBar mProgressBar;
	private TextView tvNoData;
	private FeedListAdapter mAdapter;

	private SearchLoader mSearchLoader;
	private AddFriendLoader mAddFriendLoader;
	private FollowModifierLoader mFollowModifierLoader;

	private String mID;
	private String mQuery;
	private boolean byEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle("Search");

		mID = PrefUtils.getIdValue(this);
		mQuery = getIntent().getStringExtra("SearchActivity.Query");
		byEmail = "email".equals(getIntent().getStringExtra("SearchActivity.Type"));

		inpQuery = (EditText) findViewById(R.id.inpQuery);
		mProgressBar = (ProgressBar) findViewById(R.id.pbLoad);
		tvNoData = (TextView) findViewById(R.id.txtNoData);
		findViewById(R.id.btnSearch).setOnClickListener(this);
		// The name search comes with its query from the social drawer, so only the e-mail search
		// shows the input.
		if (!byEmail)
			findViewById(R.id.lySearch).setVisibility(View.GONE);

		mAdapter = new FeedListAdapter(this);
		ListView listView = (ListView) findViewById(R.id.listUser);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);

		mSearchLoader = new SearchLoader(this);
		mSearchLoader.setListener(this);
		mAddFriendLoader = new AddFriendLoader(this);
		mAddFriendLoader.setListener(this);
		mFollowModifierLoader = new FollowModifierLoader(this);
		mFollowModifierLoader.setListner(this);

		onRefresh();
	}

	private void onRefresh() {
		if (mQuery == null)
			return;
		tvNoData.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		if (byEmail)
			mAddFriendLoader.addFriend(Long.valueOf(mID), mQuery, false);
		else
			mSearchLoader.searchUser(mID, mQuery);
	}

	@Override
	public void onClick(View v) {
		String email = inpQuery.getText().toString().trim();
		if (email.equals("")) {
			Toast.makeText(this, "Please Complete The Data!", Toast.LENGTH_SHORT).show();
			return;
		}
		mQuery = email;
		onRefresh();
	}

	@Override
	public void onLoadSucces(List<FeedDao> listData, Bundle bundle) {
		if (byEmail) {
			// E-mail matches carry the user id in id and no products; FeedListAdapter reads fid and
			// the product array.
			for (FeedDao feedDao : listData) {
				feedDao.setFid(Long.valueOf(feedDao.getId()));
				feedDao.setProducts(new Product[0]);
			}
		}
		mAdapter.pushData(listData, bundle);
		tvNoData.setVisibility(listData.size() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onLoadFailed(Bundle bundle, Exception exception) {
		Toast.makeText(this, "Connection error", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onLoadFinish(Bundle bundle) {
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final FeedDao feedDao = mAdapter.getItem(position);
		final boolean following = feedDao.getFollowLiked();
		new AlertDialog.Builder(this)
				.setMessage((following ? "Unfollow " : "Follow ") + feedDao.getName() + "?")
				.setNegativeButton("Cancel", null)
				.setPositiveButton(following ? "Unfollow" : "Follow",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (following)
									mFollowModifierLoader.remove(Long.valueOf(mID), feedDao.getFid());
								else
									mFollowModifierLoader.follow(Long.valueOf(mID), feedDao.getFid());
							}
						}).show();
	}

	@Override
	public void onComplete(int type, boolean succes, String message) {
		if (succes) {
			Toast.makeText(this, type == FollowModifierLoader.TYPE_ADD_FOLLOW ? "Friend request sent"
					: "Unfollowed", Toast.LENGTH_SHORT).show();
			onRefresh();
		} else {
			Toast.makeText(this, message == null ? "Connection error" : message,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}
}
