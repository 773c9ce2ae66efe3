/*
 * Searches for users and shows the matches with FeedListAdapter. The search type and query come
 * from the starting intent. Any type other than "email" runs SearchLoader once from onCreate.
 * "email" shows an input field whose button sets the query and reruns onRefresh through
 * AddFriendLoader. Both loaders report to the same OnLoadListener callbacks, which adapt e-mail
 * results, push the list and toggle the empty-state text and the progress bar.
 */
package com.jalraro.favechic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.jalraro.favechic.loader.SearchLoader;
import com.jalraro.favechic.util.PrefUtils;

import java.util.List;

/**
 * People search. Type "name" searches the given query through SearchLoader; type "email" asks for
 * an e-mail and looks it up through AddFriendLoader. Rows open the profile and products as
 * FeedListAdapter does.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener,
		OnLoadListener<FeedDao> {

	/**
	 * A type of "email" selects the e-mail lookup; any other value, including null, selects the
	 * name search.
	 */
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

	/**
	 * Stored user id sent with every search; the e-mail lookup parses it with Long.valueOf, which
	 * throws NumberFormatException on a null or non-numeric value.
	 */
	private String mID;
	/**
	 * Null until a query arrives from the intent or the input field; onRefresh does nothing while
	 * it is null.
	 */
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
		// The comparison puts the constant first, so a missing type extra counts as a name search
		// instead of throwing.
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

		mSearchLoader = new SearchLoader(this);
		mSearchLoader.setListener(this);
		mAddFriendLoader = new AddFriendLoader(this);
		mAddFriendLoader.setListener(this);

		onRefresh();
	}

	private void onRefresh() {
		if (mQuery == null)
			return;
		tvNoData.setVisibility(View.GONE);
		// The progress bar stays visible until onLoadFinish hides it.
		mProgressBar.setVisibility(View.VISIBLE);
		if (byEmail)
			mAddFriendLoader.addFriend(Long.valueOf(mID), mQuery, false);
		else
			mSearchLoader.searchUser(mID, mQuery);
	}

	@Override
	public void onClick(View v) {
		// An empty input shows a toast and leaves the previous query and list as they were.
		String email = inpQuery.getText().toString().trim();
		if (email.equals("")) {
			Toast.makeText(this, "Please Complete The Data!", Toast.LENGTH_SHORT).show();
			return;
		}
		// Replacing mQuery means every later refresh repeats this e-mail.
		mQuery = email;
		onRefresh();
	}

	@Override
	public void onLoadSucces(List<FeedDao> listData, Bundle bundle) {
		if (byEmail) {
			// E-mail matches carry the user id in id and no products; FeedListAdapter reads fid and
			// the product array.
			for (FeedDao feedDao : listData) {
				// For example, id "42" becomes fid 42; a non-numeric id throws
				// NumberFormatException here.
				feedDao.setFid(Long.valueOf(feedDao.getId()));
				feedDao.setProducts(new Product[0]);
			}
		}
		// pushData replaces the whole list, so each search shows only its own results.
		mAdapter.pushData(listData, bundle);
		// An empty result shows the no-data text in place of an empty list.
		tvNoData.setVisibility(listData.size() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onLoadFailed(Bundle bundle, Exception exception) {
		// The previous list stays, and the no-data text stays hidden because onRefresh hid it.
		Toast.makeText(this, "Connection error", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onLoadFinish(Bundle bundle) {
		// Hides the progress bar that onRefresh showed.
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}
}
