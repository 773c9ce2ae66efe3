/*
 * Lets the user pick a display currency from a fixed list and saves it on the server before
 * storing it locally. onCreate fills the list, derives the starting selection from the saved
 * preference and, after a short delay, highlights the saved row. Row taps update
 * mSelectedPosition; the save menu item sends items[mSelectedPosition] through the setting loader.
 * Only a successful onLoadComplete writes the preference, flags the change and closes the screen.
 */
package com.jalraro.favechic.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.Views;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jalraro.favechic.BaseActivity;
import com.jalraro.favechic.R;
import com.jalraro.favechic.adapter.BaseListAdapter;
import com.jalraro.favechic.loader.SettingLoader;
import com.jalraro.favechic.util.Logger;
import com.jalraro.favechic.util.PrefUtils;

import java.util.Arrays;
import java.util.Locale;

public class CurrencySettingAct extends BaseActivity implements
		AdapterView.OnItemClickListener, SettingLoader.OnSettingLoaderListener {
	/**
	 * Holds the row's title view so recycled rows skip the lookup; it is built once per inflated
	 * row and kept in the row's tag.
	 */
	static class SettingViewHolder {
		@InjectView(R.id.txtTitle)
		TextView txtTitle;

		public SettingViewHolder(View view) {
			Views.inject(this, view);
		}
	}

	private class CurrencyAdapter extends BaseListAdapter<String> {
		public CurrencyAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SettingViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.list_item_setting_language, null);
				holder = new SettingViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (SettingViewHolder) convertView.getTag();
			}
			String currency = mListData.get(position);
			holder.txtTitle.setText(currency);
			return convertView;
		}
	}

	@InjectView(R.id.lvContent)
	ListView lvContent;
	private CurrencyAdapter mAdapter;
	/**
	 * List rows, mSelectedPosition and the saved value all index into this array, so reordering it
	 * changes which code a position means.
	 */
	private String[] items = { "USD", "IDR", "CNY", "EUR", "AUD", "GBP", "KRW",
			"JPY", "MYR", "SGD" };
	/**
	 * Index into items of the currency to save; it starts at 0, the first code, until onCreate
	 * reads the preference.
	 */
	private int mSelectedPosition = 0;
	private SettingLoader mSettingLoader;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_language);
		Views.inject(this);
		getSupportActionBar()
				.setTitle(
						getString(R.string.currency).toUpperCase(
								Locale.getDefault()));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		mAdapter = new CurrencyAdapter(this);
		lvContent.setAdapter(mAdapter);
		lvContent.setOnItemClickListener(this);
		mSettingLoader = new SettingLoader(this);
		mSettingLoader.setListener(this);
		// The list shows every code in items order; the next lines turn the saved code into a
		// position: a saved "eur" upper-cases to EUR at index 3, while a code not in the array
		// gives -1, which Math.max turns into 0 (USD).
		mAdapter.pushData(Arrays.asList(items), null);
		// Saving without a tap keeps the saved currency, whether or not its row is on screen
		mSelectedPosition = Math.max(0, Arrays.asList(items).indexOf(
				PrefUtils.getCurrency(this).toUpperCase(Locale.US)));
		Handler h = new Handler(Looper.getMainLooper());
		// Mark the saved currency once the list rows have been laid out
		h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				String currency = PrefUtils.getCurrency(CurrencySettingAct.this);
				// Child index i is read as adapter position i, which holds while the list still
				// shows its first row at the top; only rows already laid out are checked, and the
				// match ignores case.
				for (int i = 0; i < lvContent.getChildCount(); i++) {
					Logger.log(Log.INFO, mAdapter.getItem(i));
					if (mAdapter.getItem(i)
							.equalsIgnoreCase(currency)) {
						lvContent.getChildAt(i).setSelected(true);
					}
				}
				
			}
		}, 300);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_setting, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menuSave:
			doSave();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The first save builds a cancelable dialog that ignores outside taps; later saves reuse it
	 * and show it again. The user ID preference is parsed with Long.valueOf, so a non-numeric
	 * value throws here.
	 */
	private void doSave() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, null, "Loading..");
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
		} else {
			mProgressDialog.show();
		}
		mSettingLoader.setCurrency(
				Long.valueOf(PrefUtils.getIdValue(CurrencySettingAct.this)),
				items[mSelectedPosition]);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Marks the tapped row and remembers its position for doSave; nothing is stored until the
		// server confirms.
		view.setSelected(true);
		mSelectedPosition = position;
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.mock_anim, R.anim.slide_out_to_bottom_fast);
	}

	@Override
	public void onLoadComplete(boolean isSucces) {
		if (isSucces) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			Toast.makeText(this, "Settings saved successfully", Toast.LENGTH_SHORT).show();
			PrefUtils.setCurrency(this, items[mSelectedPosition]);
			PrefUtils.setSettingChanged(this, true);
			finish();
		} else {
			Toast.makeText(this, "There's a problem when save settings", Toast.LENGTH_SHORT).show();
		}
	}
}
