/*
 * Hosts the tabbed home screen: five tab images swap fragments into frameMenu through
 * displayFragment, which also sets the action bar title and marks the chosen tab black. The shop
 * fragment is created once and only hidden when another tab opens, so it keeps its state; the
 * other tab fragments are created fresh and removed when left. In trial mode only the shop tab
 * opens and no user data is loaded. Fragment callbacks for categories, feed counts and navigation
 * go to the current fragment or back to displayFragment.
 */
package com.jalraro.favechic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.Views;

import com.actionbarsherlock.app.ActionBar;
import com.jalraro.favechic.dao.InitData;
import com.jalraro.favechic.dao.MenuDao;
import com.jalraro.favechic.dao.UserDao;
import com.jalraro.favechic.fragment.FragmentAddFaveMoments;
import com.jalraro.favechic.fragment.FragmentFeedMoment;
import com.jalraro.favechic.fragment.FragmentFindFriend;
import com.jalraro.favechic.fragment.FragmentPersonal;
import com.jalraro.favechic.fragment.ShopFragment;
import com.jalraro.favechic.fragment.SocialFragment;
import com.jalraro.favechic.listener.OnCategorySelectedListener;
import com.jalraro.favechic.listener.OnFeedCountListener;
import com.jalraro.favechic.listener.OnLoadListener;
import com.jalraro.favechic.listener.OnNavigateFromFragmentListener;
import com.jalraro.favechic.loader.InitParser;
import com.jalraro.favechic.loader.SettingLoader;
import com.jalraro.favechic.loader.UserLoader;
import com.jalraro.favechic.util.PrefUtils;

import java.util.List;
import java.util.Locale;

public class MainActivity extends BaseSTActivity implements View.OnClickListener,
		OnLoadListener<UserDao>, OnCategorySelectedListener,
		OnFeedCountListener, OnNavigateFromFragmentListener {
	@InjectView(R.id.tabFeed)
	ImageView tabFeed;

	@InjectView(R.id.tabSosial)
	ImageView tabSosial;

	@InjectView(R.id.tabShop)
	ImageView tabShop;

	@InjectView(R.id.tabMoment)
	ImageView tabMoment;

	@InjectView(R.id.tabPersonal)
	ImageView tabPersonal;

	private ActionBar mActionBar;
	private UserLoader mUserLoader;
	private SettingLoader mSettingLoader;

	private FragmentManager mFragmentManager;
	/**
	 * The fragment now shown in frameMenu; null until the first displayFragment call.
	 */
	private Fragment mCurrentFragment;
	/**
	 * Single ShopFragment reused for every shop visit and matched by identity in the forwarding
	 * callbacks.
	 */
	private ShopFragment mShopFragment;
	/**
	 * True for two seconds after a first back press; a second press within that window exits.
	 */
	private boolean isExitEnable = false;

	/**
	 * Created on the activity's thread, so resetTimer runs there.
	 */
	private Handler handler = new Handler();
	
	
	/**
	 * Clears isExitEnable; its log tag is the anonymous runnable's class name, since getClass()
	 * here belongs to that class.
	 */
	Runnable resetTimer = new Runnable() {
		@Override
		public void run() {
			Log.i(getClass().getName(), "exit disable");
			isExitEnable = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The screen and its tabs are built afresh on every create, so fragments saved by an
		// instance that a configuration change replaced are not restored under them.
		super.onCreate(null);

		setContentView(R.layout.activity_tab_menu);
		Views.inject(this);
		// Get sharedPref
		String id = PrefUtils.getIdValue(getApplicationContext());

		mFragmentManager = getSupportFragmentManager();
		mActionBar = getSupportActionBar();

		tabFeed.setOnClickListener(this);
		tabShop.setOnClickListener(this);
		tabPersonal.setOnClickListener(this);
		tabMoment.setOnClickListener(this);
		tabSosial.setOnClickListener(this);

		
		mShopFragment = new ShopFragment();
		// Trial users start on the shop tab because displayFragment refuses every other position
		// in trial mode.
		displayFragment(isInTrialMode() ? 1 : 0);
		
		// The stored id must be numeric, since it is parsed both as a long for the currency load
		// and as an int for the user load.
		if (!isInTrialMode()) {
			// Load Data --------------------------------------------------------------------------
			mSettingLoader = new SettingLoader(MainActivity.this);
			mSettingLoader.loadCurrency(Long.valueOf(id));

			mUserLoader = new UserLoader(MainActivity.this);
			mUserLoader.setListener(MainActivity.this);
			mUserLoader.loadUser(Integer.parseInt(id), true);

			// The language is taken from init data only when none is stored yet, so a saved choice
			// is kept.
			if(PrefUtils.getLanguage(this)==null){
				InitParser parser = new InitParser(MainActivity.this);
				InitData idata = parser.parseInitData();
				if(idata!=null){
					PrefUtils.setLanguage(this, idata.getLanguageCode());
				}
			}
			
			startChatService();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tabFeed:
			displayFragment(0);
			break;
		case R.id.tabShop:
			displayFragment(1);
			break;
		case R.id.tabPersonal:
			displayFragment(2);
			break;
		case R.id.tabMoment:
			displayFragment(3);
			break;
		case R.id.tabSosial:
			displayFragment(4);
			break;

		default:
			break;
		}

	}

	/**
	 * Positions 0 to 4 match the tabs in onClick; 5 opens find friends with no tab highlighted.
	 * Nothing is swapped when the new fragment has the same class as the current one, so tapping
	 * the open tab leaves it as it is.
	 */
	public void displayFragment(int postion) {
		 if(isInTrialMode() && postion!=1){
			promptToRegister();
		} else {
			Fragment fragment = null;
			mActionBar.setDisplayHomeAsUpEnabled(false);
			mActionBar.setDisplayShowHomeEnabled(false);
			mActionBar.setHomeButtonEnabled(false);
	
			clearColor();
			switch (postion) {
			case 0:
				mActionBar.setTitle(getString(R.string.app_name).toUpperCase(Locale.getDefault()));
				fragment = new FragmentFeedMoment();
				tabFeed.setBackgroundResource(R.color.black);
				break;
	
			case 1:
				mActionBar.setTitle(R.string.shop);
				tabShop.setBackgroundResource(R.color.black);
				fragment = mShopFragment;
				break;
	
			case 2:
				mActionBar.setTitle(R.string.personal);
				fragment = new FragmentPersonal();
				tabPersonal.setBackgroundResource(R.color.black);
				break;
	
			case 3:
				mActionBar.setTitle(R.string.upload_moments);
				fragment = new FragmentAddFaveMoments();
				tabMoment.setBackgroundResource(R.color.black);
				break;
	
			case 4:
				mActionBar.setTitle(R.string.social);
				fragment = new SocialFragment();
				tabSosial.setBackgroundResource(R.color.black);
				break;
	
			case 5:
				mActionBar.setTitle(R.string.find_friends);
				fragment = new FragmentFindFriend();
				break;
	
			default:
				break;
			}
	
			if (mCurrentFragment == null || fragment.getClass() != mCurrentFragment.getClass()) {
				FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
	
				// A current shop fragment is hidden rather than removed. Example: going from shop
				// to feed hides the shop and adds a new feed; going back to shop removes that feed
				// and, since the shop is still added, only shows it again.
				if (isHideFragment()) {
					fragmentTransaction.hide(mCurrentFragment);
				} else if (mCurrentFragment != null) {
					fragmentTransaction.remove(mCurrentFragment);
				}
				mCurrentFragment = fragment;
				// mCurrentFragment was just set to fragment, so this test comes down to whether
				// the new fragment is the shop.
				if (isShowFragment(fragment)) {
					if (fragment.isAdded()) {
						fragmentTransaction.show(fragment).commit();
					} else {
						fragmentTransaction.add(R.id.frameMenu, fragment).commit();
					}
				} else {
					fragmentTransaction.add(R.id.frameMenu, fragment).commit();
				}
			}
		}
	}

	private boolean isShowFragment(Fragment fragment) {
		return mCurrentFragment != null
				&& (fragment instanceof ShopFragment);
	}

	private boolean isHideFragment() {
		return mCurrentFragment != null
				&& (mCurrentFragment instanceof ShopFragment);
	}

	/**
	 * Resets all five tabs to gray before displayFragment blackens the chosen one.
	 */
	public void clearColor() {
		tabFeed.setBackgroundResource(R.color.theme_gray);
		tabShop.setBackgroundResource(R.color.theme_gray);
		tabPersonal.setBackgroundResource(R.color.theme_gray);
		tabMoment.setBackgroundResource(R.color.theme_gray);
		tabSosial.setBackgroundResource(R.color.theme_gray);
	}

	@Override
	public void onLoadSucces(List<UserDao> listData, Bundle bundle) {
	}

	@Override
	public void onLoadFailed(Bundle bundle, Exception exception) {
		Toast.makeText(MainActivity.this,
				bundle.getString(String.valueOf(Log.ERROR)),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onLoadFinish(Bundle bundle) {
	}

	@Override
	public void onCategorySelected(MenuDao dao, Bundle bundle) {
		// Category selections are dropped while another tab is showing.
		if (mCurrentFragment instanceof ShopFragment) {
			ShopFragment fragmentShop = (ShopFragment) mCurrentFragment;
			fragmentShop.onCategorySelected(dao, bundle);
		}
	}

	@Override
	public void onChangeCount(int type, int count, Bundle bundle) {
		// Feed counts reach only a visible SocialFragment; on other tabs they are ignored.
		if (mCurrentFragment instanceof SocialFragment) {
			SocialFragment fragmentSocial = (SocialFragment) mCurrentFragment;
			fragmentSocial.onFeedCounterChange(type, count, bundle);
		}
	}

	@Override
	public void onNavigate(int pageID) {
		displayFragment(pageID);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		// An intent with the category navigation key switches to the shop tab, which is also the
		// one tab allowed in trial mode.
		if ((bundle != null) && bundle.containsKey("IntentExtraCons.Navigate_To_Category")) {
			displayFragment(1);
		}
	}
	@Override
	protected void onHandleSTAction(Bundle bundle) {
		super.onHandleSTAction(bundle);
		// Matched by identity, so the shop must be the fragment on screen, not merely added and
		// hidden.
		if (mShopFragment != null && mCurrentFragment == mShopFragment) {
			mShopFragment.onHandleIntent(bundle);
		}
	}
	@Override
	public void onStartPageSelected() {
		if (mShopFragment != null && mCurrentFragment == mShopFragment) {
			mShopFragment.showStartPage();
		}
	}

	@Override
	public void onBackPressed() {
		if(isExitEnable)
		{
			super.onBackPressed();
		} else { 
			Toast.makeText(this, "Press back again to exit this application", Toast.LENGTH_SHORT).show();
			isExitEnable = true;
			// Each first press schedules resetTimer 2000 ms later, which closes the exit window.
			handler.postDelayed(resetTimer,2000);
		}
	}

}
