/*
 * Shows a product's moment photos as a large vertical list with a matching thumbnail strip, plus
 * an optional description and a way to report a photo. Photo data and the description come from
 * intent extras. Thumbnail URLs are taken from the same list in the same order, so a thumbnail's
 * position equals its photo's row. Tapping a thumbnail scrolls the photo list there and highlights
 * it, and a remote scrollCategory stream action replays that tap through onHandleSTAction. While
 * an STSender connection is up, onResume announces the screen and binds the photo list, and
 * onPause unbinds it.
 */
package com.jalraro.favechic.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.Views;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jalraro.favechic.BaseSTActivity;
import com.jalraro.favechic.R;
import com.jalraro.favechic.adapter.DetailMomentAdapter;
import com.jalraro.favechic.adapter.ThumbnailListAdapter;
import com.jalraro.favechic.dao.ImageMoment;
import com.jalraro.favechic.listener.OnLoadListener;
import com.jalraro.favechic.loader.FaveMomentLoader;
import com.jalraro.favechic.loader.ReportProductLoader;
import com.jalraro.favechic.shop.SingleImageAct;
import com.jalraro.favechic.social.xmpp.shop.STExtension;
import com.jalraro.favechic.social.xmpp.utils.STSender;
import com.jalraro.favechic.util.Logger;
import com.jalraro.favechic.util.PrefUtils;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

public class DetailMomentAct extends BaseSTActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, OnLoadListener<Object> {
	public static final String MOMENT = "DetailMomentAct.Moment";
	public static final String PRODUCT_ID = "DetailMomentAct.ID";
	public static final String DESCRIPTION = "DetailMomentAct.Description";
	/**
	 * Milliseconds the smooth scroll gets before onItemClick jumps to the exact row and binds the
	 * list again.
	 */
	private static final int DELAY_TIME = 300;
	@InjectView(R.id.lvThumbnail)
	ListView lvThumbnal;
	@InjectView(R.id.btnReport)
	Button btnReport;
	@InjectView(R.id.pbLoad)
	ProgressBar mProgressBar;
	@InjectView(R.id.lvContent)
	ListView lvContent;
	@InjectView(R.id.txtContent)
	TextView txtContent;

	private ArrayList<ImageMoment> mListData;
	private DetailMomentAdapter mAdapter;
	/**
	 * The user ID preference parsed as an int in onCreate; both the moment request and photo
	 * reports use it.
	 */
	private long mId;
	private long mProductID;
	private ReportProductLoader mReportProductLoader;
	private ThumbnailListAdapter mThumbnailListAdapter;
	private List<String> mListImage;
	private FaveMomentLoader mMomentLoader;
	/**
	 * Fetched lazily in sendSTProtocolIFNeeded; onResume sets it before the screen can be tapped
	 * or paused, so onPause and onItemClick read it without a null check.
	 */
	private STSender mSTSender;
	/**
	 * Main-thread handler for the delayed exact selection in onItemClick.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_moment);
		Views.inject(this);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setTitle(R.string.moment);
		final TextView footer = new TextView(this);
		mAdapter = new DetailMomentAdapter(this);
		// Footer height of 50 dp converted to pixels; at a density of 2.0 this is 100 px.
		final int height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
						.getDisplayMetrics());
		// Older releases take a footer only before the adapter.
		lvContent.addFooterView(footer);
		lvContent.setAdapter(mAdapter);
		lvContent.setOnItemClickListener(this);
		// The footer's layout params exist only once it is attached, so the height is set on its
		// first pre-draw; the listener removes itself so this runs once, and returning false
		// cancels that draw pass.
		footer.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						footer.getViewTreeObserver().removeOnPreDrawListener(
								this);
						footer.getLayoutParams().height = height;
						return false;
					}
				});
		Bundle extra = getIntent().getExtras();
		mListData = extra.getParcelableArrayList(MOMENT);
		txtContent.setText(extra.getString(DESCRIPTION));
		// A description made only of whitespace hides the text view altogether.
		if (TextUtils.isEmpty(extra.getString(DESCRIPTION).trim())) {
			txtContent.setVisibility(View.GONE);
		}
		mAdapter.pushData(mListData);
		// Parsed with Integer.parseInt, so a non-numeric ID or one outside int range throws here.
		mId = Integer.parseInt(PrefUtils.getIdValue(this));
		mProductID = extra.getLong(PRODUCT_ID);
		mReportProductLoader = new ReportProductLoader(this);
		mReportProductLoader.setListener(this);
		mMomentLoader = new FaveMomentLoader(this);
		mMomentLoader.loadDetailFaveMoment(String.valueOf(mId),
				String.valueOf(mProductID));
		// The progress bar is hidden at once, and nothing in this activity shows it again.
		mProgressBar.setVisibility(View.GONE);
		btnReport.setOnClickListener(this);
		mListImage = new ArrayList<String>();
		// Thumbnail URLs follow mListData order, which keeps thumbnail positions and photo rows
		// aligned.
		for (ImageMoment item : mListData) {
			mListImage.add(item.getUrl());
		}
		mThumbnailListAdapter = new ThumbnailListAdapter(this);
		lvThumbnal.setAdapter(mThumbnailListAdapter);
		lvThumbnal.setOnItemClickListener(this);
		mThumbnailListAdapter.pushData(mListImage.toArray(new String[mListImage
				.size()]));
		// With a single photo and a visible description, the photo list gets a dark background.
		if (mListImage.size() == 1 && txtContent.getText().length() > 0) {
			lvContent.setBackgroundResource(R.color.holo_black_dark);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		sendSTProtocolIFNeeded();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// mSTSender was set in onResume, which runs before every onPause.
		if (mSTSender.isConnected()) {
			mSTSender.unbindListViewIndex(lvContent);
		}
	}

	/**
	 * Creates the sender on first use. When it is connected, this binds the photo list under the
	 * same screen and action names that onItemClick reuses, then sends a startScreen message
	 * carrying the product ID, description text and thumbnail URLs.
	 */
	private void sendSTProtocolIFNeeded() {
		if (mSTSender == null) {
			mSTSender = STSender.getInstance(this);
		}
		if (mSTSender.isConnected()) {
			mSTSender.bindListViewIndex(lvContent, "productUserCuration",
					"scrollCategory");
			STExtension stExtension = new STExtension();
			stExtension.setScreen("productUserCuration");
			stExtension.setProductID(String.valueOf(mProductID));
			stExtension.setDescription(txtContent.getText().toString());
			stExtension.setImageURLs(mListImage);
			stExtension.setType("startScreen");
			Bundle extra = new Bundle();
			extra.putParcelable("extra_extension", stExtension);
			mSTSender.sendStartScreen("category", extra);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_detail_product, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.menuSave) {
			// The save menu item toggles the thumbnail strip: a fully hidden strip fades in, and
			// any other alpha, including one mid-fade, fades out.
			if (ViewHelper.getAlpha(lvThumbnal) == 0f) {
				ViewPropertyAnimator.animate(lvThumbnal).alpha(1f);
			} else {
				ViewPropertyAnimator.animate(lvThumbnal).alpha(0f);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btnReport) {
			doReport();
		}
	}

	/**
	 * Each of the four choices maps to a one-letter code that is sent with the user and product
	 * IDs; the loader's reply arrives in onLoadSucces or onLoadFailed.
	 */
	private void doReport() {
		String[] items = { "I don't like this photo",
				"This photo is spam or a scam",
				"This photo put people at risk",
				"This photo shouldn't be on StyleHub" };
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Report Photo");
		dialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String message = null;
				switch (which) {
				case 0:
					message = "d";
					break;
				case 1:
					message = "s";
					break;
				case 2:
					message = "r";
					break;
				case 3:
					message = "c";
					break;
				}
				mReportProductLoader.reportProduct(mId, mProductID, message);
			}
		});
		// An exception from showing the dialog is dropped, and then no report choices appear.
		try {
			dialog.create().show();
		} catch (Exception e) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view,
			final int position, long id) {
		// On a thumbnail tap this starts a smooth scroll to the matching photo row and unbinds the
		// list while it moves. After DELAY_TIME it jumps to the exact row, broadcasts the position
		// and binds the list again.
		if (adapter == lvThumbnal) {
			lvContent.smoothScrollToPosition(position);
			if (mSTSender.isConnected()) {
				mSTSender.unbindListViewIndex(lvContent);
			}
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					lvContent.setSelection(position);
					if (mSTSender.isConnected()) {
						String screenType = "productUserCuration";
						String actionType = "scrollCategory";
						mSTSender.sendListBroadcast(position, null, screenType,
								actionType);
						mSTSender.bindListViewIndex(lvContent, screenType,
								actionType);
					}
				}
			}, DELAY_TIME);
			// A thumbnail out of sight (a remote scroll) has no view; the adapter draws it
			// highlighted once it shows.
			if (view != null) {
				ThumbnailListAdapter.ThumbnailViewHolder holder = (ThumbnailListAdapter.ThumbnailViewHolder) view.getTag();
				ViewPropertyAnimator.animate(holder.lyOverlay).alpha(0f);
			}
			// The adapter records the selection, and every other visible thumbnail gets its
			// overlay back. Child i sits at position getFirstVisiblePosition() + i, so with the
			// first visible position at 2, child 1 is position 3.
			mThumbnailListAdapter.performClick(position);
			for (int i = 0; i < lvThumbnal.getChildCount(); i++) {
				if (lvThumbnal.getFirstVisiblePosition() + i != position) {
					ThumbnailListAdapter.ThumbnailViewHolder childHolder = (ThumbnailListAdapter.ThumbnailViewHolder) lvThumbnal
							.getChildAt(i).getTag();
					ViewHelper.setAlpha(childHolder.lyOverlay, 1f);
				}
			}
		} else {
			// A position equal to the adapter count is the footer row; with four photos that is
			// position 4, and it opens nothing.
			if (position != mAdapter.getCount()) {
				String image = mAdapter.getItem(position).getUrl();
				navigateToSingleImage(image);
			}
		}
	}

	/**
	 * Opens the single-image screen with the tapped photo's URL.
	 */
	private void navigateToSingleImage(String image) {
		Intent intent = new Intent(this, SingleImageAct.class);
		intent.putExtra("SingleImageAct.Image", image);
		startActivity(intent);
	}

	@Override
	public void onLoadSucces(List<Object> data, Bundle requestParams) {
		Toast.makeText(getApplication(), "Photo reported", Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onLoadFailed(Bundle failedData, Exception e) {
		Toast.makeText(getApplication(), "Connection error", Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onLoadFinish(Bundle bundle) {
	}

	@Override
	protected void onHandleSTAction(final Bundle bundle) {
		super.onHandleSTAction(bundle);
		Logger.log(Log.INFO, "onHandleIntent");
		if (!isInstanceStopped()) {
			if (bundle.getString("extra_action_name").equalsIgnoreCase("stream")) {
				STExtension stExtension = bundle
						.getParcelable("extra_extension");
				if (stExtension.getType().equalsIgnoreCase("scrollCategory")) {
					Logger.log(Log.WARN,
							"Set selection to:" + stExtension.getIndex());
					// The index must be below the photo count, which the thumbnail list shares.
					// The child view is found relative to the first visible thumbnail: index 5
					// with the first visible position at 3 gives child 2. An index outside the
					// visible range yields no view, and onItemClick handles that case.
					if (mAdapter.getCount() > stExtension.getIndex()) {
						final int selection = stExtension.getIndex();
						lvThumbnal.performItemClick(
								lvThumbnal.getChildAt(selection - lvThumbnal.getFirstVisiblePosition()),
								selection, selection);
					}
				}
			}
		}
	}
}
