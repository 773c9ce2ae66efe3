/*
 * Lets the user pick the app language from a fixed two-entry list and saves it through a
 * SettingLoader. The list shows display names, and a parallel array holds the codes that are sent
 * and stored. A tap only records the row position, and the Save menu item sends the code for that
 * position. The choice is written to preferences only after the loader reports success, and then
 * the activity closes.
 */
package com.jalraro.favechic.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.Views;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jalraro.favechic.BaseActivity;
import com.jalraro.favechic.R;
import com.jalraro.favechic.adapter.BaseListAdapter;
import com.jalraro.favechic.loader.SettingLoader;
import com.jalraro.favechic.util.PrefUtils;

import java.util.Arrays;
import java.util.Locale;

public class LanguageSettingAct extends BaseActivity implements AdapterView.OnItemClickListener,
        SettingLoader.OnSettingLoaderListener {
    /**
     * Milliseconds to wait before marking the saved language row, so the ListView has created its
     * child rows; getChildCount is 0 before layout.
     */
    private static final int DELAY_TIME = 200;

    @InjectView(R.id.lvContent)
    ListView lvContent;

    /**
     * Display names shown in the list. Each index must match the code at the same index in values,
     * so a new language needs an entry in both arrays.
     */
    private String[] items = new String[] { "English", "Bahasa Indonesia" };
    /**
     * Codes sent to the server and stored in preferences; position 1 maps "Bahasa Indonesia" to
     * "id".
     */
    private String[] values = new String[] { "en", "id" };
    private LanguageAdapter mAdapter;
    private ProgressDialog mProgressDialog;
    private SettingLoader mSettingLoader;
    /**
     * Row index of the last tap, or of the stored language once its row is marked; 0 ("en") if
     * neither.
     */
    private int mSelectedPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_language);
        Views.inject(this);

        getSupportActionBar().setTitle(getString(R.string.language).toUpperCase(Locale.getDefault()));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        mAdapter = new LanguageAdapter(this);
        lvContent.setAdapter(mAdapter);
        lvContent.setOnItemClickListener(this);

        mSettingLoader = new SettingLoader(this);
        mSettingLoader.setListener(this);

        mAdapter.pushData(Arrays.asList(items), null);
        // Highlight the current language once the list rows have been laid out
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                String lang = PrefUtils.getLanguage(LanguageSettingAct.this);
                // Walks the rows on screen and selects the one whose code matches the stored
                // language, ignoring case, so a stored "EN" still marks English; Save then sends it.
                for (int i = 0; i < lvContent.getChildCount(); i++) {
                    if (values[i].equalsIgnoreCase(lang)) {
                        lvContent.getChildAt(i).setSelected(true);
                        mSelectedPosition = i;
                    }
                }
            }
        }, DELAY_TIME);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The selection is only visual plus the remembered position; nothing is saved until the
        // Save item is pressed.
        view.setSelected(true);
        mSelectedPosition = position;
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

        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void doSave() {
        // The dialog is created once and reused on later saves; back can cancel it, but a touch
        // outside cannot.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, null, "Loading..");
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
        } else
            mProgressDialog.show();

        // Sends the user id from preferences with the code at the remembered position; for
        // example, position 1 sends "id".
        mSettingLoader.setLanguage(Long.valueOf(PrefUtils.getIdValue(this)), values[mSelectedPosition]);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish, including the one after a successful save, so the exit animation
        // always plays.
        overridePendingTransition(R.anim.mock_anim, R.anim.slide_out_to_bottom_fast);
    }

    @Override
    public void onLoadComplete(boolean isSucces) {
        if (isSucces) {
            if (mProgressDialog != null)
                mProgressDialog.dismiss();

            Toast.makeText(this, "Settings saved successfully", Toast.LENGTH_SHORT).show();
            // The new code and the changed flag are stored only after the server call succeeds, so
            // a failed save leaves the old language in place.
            PrefUtils.setLanguage(this, values[mSelectedPosition]);
            PrefUtils.setSettingChanged(this, true);
            finish();
        } else
            Toast.makeText(this, "There's a problem when save settings", Toast.LENGTH_SHORT).show();
    }

    private class LanguageAdapter extends BaseListAdapter<String> {

        public LanguageAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CurrencySettingAct.SettingViewHolder viewHolder;
            // A new row is inflated and its holder is kept as the tag; recycled rows read the
            // holder back instead of looking up their views again.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_setting_language, null);
                viewHolder = new CurrencySettingAct.SettingViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CurrencySettingAct.SettingViewHolder) convertView.getTag();
            }

            String item = mListData.get(position);
            viewHolder.txtTitle.setText(item);
            return convertView;
        }

    }

}
