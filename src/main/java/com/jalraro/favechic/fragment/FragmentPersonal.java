/*
 * Shows the signed-in user's profile: name and avatar, a five-page tabbed pager of personal lists,
 * and a drawer of setting buttons that slides down from above. The options menu and the buttons
 * drive the drawer, a refresh of the child pages, the settings screens and logout. Logout stops
 * XMPPService, clears stored data, fetches init data and opens GettingStartedActivity. Tapping the
 * avatar starts a chain through onActivityResult: camera or gallery, then the crop action, then a
 * scaled JPEG upload whose success evicts the cached avatar so that it reloads. The request codes
 * and _selectedImageUri carry state between these steps.
 */
package com.jalraro.favechic.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.Views;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.jalraro.favechic.GettingStartedActivity;
import com.jalraro.favechic.R;
import com.jalraro.favechic.dao.UserDao;
import com.jalraro.favechic.http.FaveClient;
import com.jalraro.favechic.http.engine.AsyncHttpResponseHandler;
import com.jalraro.favechic.http.engine.RequestParams;
import com.jalraro.favechic.listener.SimpleOnLoadListener;
import com.jalraro.favechic.loader.UserLoader;
import com.jalraro.favechic.profile.CurrencySettingAct;
import com.jalraro.favechic.profile.LanguageSettingAct;
import com.jalraro.favechic.social.xmpp.XMPPService;
import com.jalraro.favechic.util.Logger;
import com.jalraro.favechic.util.PrefUtils;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

public class FragmentPersonal extends BaseFragment implements View.OnClickListener {

	/**
	 * Filled by the injector from Views.inject in onCreateView; none of these fields may be used
	 * before that call.
	 */
	@InjectView(R.id.btnLogout)
	Button btnLogout;
	@InjectView(R.id.pager)
	ViewPager mPager;
	@InjectView(R.id.btnLanguage)
	Button btnSettingLanguage;
	@InjectView(R.id.imgFace)
	ImageView imgFace;
	@InjectView(R.id.btnEditProfile)
	Button btnEditProfile;
	@InjectView(R.id.tvName)
	TextView txtName;
	@InjectView(R.id.indicator)
	PagerSlidingTabStrip mIndicator;
	@InjectView(R.id.lyDrawer)
	View lyDrawer;
	@InjectView(R.id.btnCurrency)
	Button btnSettingCurrency;

	/**
	 * Subfolder of the shared Pictures directory where camera and crop output files are placed.
	 */
	private static final String IMAGE_DIRECTORY_NAME = "Favechic";
	/**
	 * The only type getOutputMediaFile accepts; any other value makes it return null.
	 */
	public static int MEDIA_TYPE_IMAGE = 1;

	/**
	 * Source image for the crop action: the camera output file after takeFromCamera, or the picked
	 * content URI after a gallery result.
	 */
	private Uri _selectedImageUri;

	/**
	 * Request codes that onActivityResult uses to tell the three steps of the avatar flow apart,
	 * so they must stay distinct.
	 */
	private final int PIC_CROP = 2;
	private final int SELECT_FILE = 1;
	private final int REQUEST_CAMERA = 0;

	/**
	 * Holds the cropped avatar, then its 500×500 scaled copy once uploadAvatar runs.
	 */
	private Bitmap mBitmap;
	/**
	 * Stored user id, sent as the id field of the avatar upload.
	 */
	private String mId;

	private ScreenSlidePagerAdapter mPagerAdapter;
	/**
	 * Stored user as name (first) and avatar image URL (second); null when nothing is stored, and
	 * onCreateView then loads the user instead.
	 */
	private Pair<String, String> mUserData;

	/**
	 * Shown by doLogout and dismissed by either init callback.
	 */
	private ProgressDialog pDialog;

	private ImageLoader mImageLoader;

	public FragmentPersonal() {
		// Takes the ImageLoader singleton once; it shows both the stored avatar and the loaded
		// one.
		mImageLoader = ImageLoader.getInstance();
	}

	public static FragmentPersonal newInstance(Bundle bundle) {

		FragmentPersonal myFragment = new FragmentPersonal();
		myFragment.setArguments(bundle);

		return myFragment;
	}

	/**
	 * Child pages kept as fields so that doRefresh can reach them; getFragment hands these same
	 * instances to the pager.
	 */
	private FragmentShopingChart fragmentShopingChart;
	private FragmentFavorites fragmentFavorites;
	private OrderHistoryFragment mOrderHistoryFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Required for onCreateOptionsMenu to be called, which adds the drawer and refresh items.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_personal, container,
				false);

		// Must run before the listener calls below, which dereference the injected fields.
		Views.inject(this, view);

		btnEditProfile.setOnClickListener(this);
		btnSettingCurrency.setOnClickListener(this);
		btnSettingLanguage.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		imgFace.setOnClickListener(this);

		// Created anew each time the view is created, replacing any earlier instances.
		fragmentShopingChart = new FragmentShopingChart();
		fragmentFavorites = new FragmentFavorites();
		mOrderHistoryFragment = new OrderHistoryFragment();

		// The id and the user pair come from stored preferences; the loader call below parses the
		// id with Integer.valueOf, so it must hold a decimal number.
		mId = PrefUtils.getIdValue(getActivity());
		mUserData = PrefUtils.getUser(getActivity());

		if (mUserData == null) {
			UserLoader userLoader = new UserLoader(mContext);
			userLoader.setListener(new SimpleOnLoadListener<UserDao>() {
				@Override
				public void onLoadSucces(List<UserDao> listData, Bundle params) {

					// An empty result leaves the name and avatar as they are; only the first user
					// is used.
					if (listData.size() > 0) {
						UserDao user = listData.get(0);

						txtName.setText(user.getName());
						mImageLoader.displayImage(user.getFace(), imgFace);
					}
				};
			});

			userLoader.loadUser(Integer.valueOf(PrefUtils.getIdValue(mContext)),
					true);
		} else {
			txtName.setText(mUserData.first);
			mImageLoader.displayImage(mUserData.second, imgFace);
		}

		// Pages are handled by the activity's support fragment manager.
		mPagerAdapter = new ScreenSlidePagerAdapter(getActivity()
				.getSupportFragmentManager());
		// With five pages, a limit of 4 keeps every page alive whichever one is showing, so the
		// held children are not torn down on swipes.
		mPager.setOffscreenPageLimit(4);
		mPager.setAdapter(mPagerAdapter);

		// The tab text size is read in pixels from a dimension resource.
		mIndicator.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.text_10sp));
		mIndicator.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		mIndicator.setViewPager(mPager);

		return view;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Hides the drawer before its first frame: by then it is laid out, so its height is known
		// and it can be moved up by that full height.
		lyDrawer.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						// Removing the listener makes this a one-time adjustment; left in place,
						// every frame would push the drawer back up.
						lyDrawer.getViewTreeObserver().removeOnPreDrawListener(
								this);
						ViewHelper.setTranslationY(lyDrawer,
								-lyDrawer.getHeight());
						// Returning false cancels this frame, so the drawer is never drawn at its
						// laid-out position before it moves.
						return false;
					}
				});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_personal, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The switch only triggers side actions; every item still goes to the superclass, whose
		// value is returned.
		switch (item.getItemId()) {
		case R.id.menuSetting:
			toggelSlider();
			break;

		case R.id.menuSegarkan:
			doRefresh();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Refreshes only the three children held as fields; the pages that getFragment builds fresh
	 * are not reached.
	 */
	private void doRefresh() {
		fragmentShopingChart.onRefresh();
		fragmentFavorites.onRefresh();
		mOrderHistoryFragment.onRefresh();
	}

	private void toggelSlider() {
		// Translation 0 means the drawer is showing, so it slides up by its own height; any other
		// value, hidden or mid-animation, slides it back to 0. Example: a 300px-tall drawer at 0
		// animates to -300.
		boolean isUp = ViewHelper.getTranslationY(lyDrawer) == 0 ? true
				: false;
		if (isUp) {
			ViewPropertyAnimator.animate(lyDrawer).translationY(
					-lyDrawer.getHeight());
		} else {
			ViewPropertyAnimator.animate(lyDrawer).translationY(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnEditProfile:
			// Edit profile toggles the drawer, then reuses the avatar click so that the same photo
			// dialog opens.
			toggelSlider();
			imgFace.performClick();
			break;
		case R.id.btnLanguage:
			// Both settings buttons toggle the drawer before opening their screens; logout does
			// not.
			toggelSlider();
			navigateToLanguageSetting();
			break;
		case R.id.btnCurrency:
			toggelSlider();
			navigateToCurrencySetting();
			break;
		case R.id.btnLogout:
			doLogout();
			break;
		case R.id.imgFace:
			showImageDialog();
			break;
		}

	}

	/**
	 * Order matters: the service is stopped and stored data cleared before the init request, and
	 * pDialog must be assigned before an init callback runs, because both callbacks dismiss it.
	 */
	private void doLogout() {
		Intent intent = new Intent(mContext, XMPPService.class);
		getActivity().stopService(intent);
		PrefUtils.clearAllData(mContext);
		init();
		pDialog = ProgressDialog.show(getActivity(), null, "Logout..", true);
	}

	private void init() {
		// On success the response is stored as the init value; on failure nothing is stored. Both
		// paths dismiss the dialog, open GettingStartedActivity and finish the host activity.
		FaveClient.get(mContext, "http://www.shop.example/xbus/xmlinit.php", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String response) {
				PrefUtils.setInitValue(mContext, response);
				Intent intent = new Intent(mContext,
						GettingStartedActivity.class);
				pDialog.dismiss();
				startActivity(intent);
				getActivity().finish();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				pDialog.dismiss();
				startActivity(new Intent(mContext, GettingStartedActivity.class));
				getActivity().finish();
			}
		});

	}

	private void navigateToCurrencySetting() {
		Intent intent = new Intent(mContext, CurrencySettingAct.class);
		startActivity(intent);
		// The settings screen slides in from the bottom; the second animation applies to the
		// screen being left.
		getActivity().overridePendingTransition(
				R.anim.slide_in_from_bottom_fast, R.anim.mock_anim);
	}

	private void navigateToLanguageSetting() {
		Intent intent = new Intent(mContext, LanguageSettingAct.class);
		startActivity(intent);
		getActivity().overridePendingTransition(
				R.anim.slide_in_from_bottom_fast, R.anim.mock_anim);
	}

	/**
	 * Maps a pager position to its page: 0, 2 and 3 return the held children, 1 and 4 build a new
	 * fragment on each call, and any other position gives null.
	 */
	public Fragment getFragment(int postion) {
		Fragment fragment = null;
		switch (postion) {
		case 0:
			fragment = fragmentFavorites;
			break;
		case 1:
			fragment = new FragmentFaveMoments();
			break;
		case 2:
			fragment = fragmentShopingChart;
			break;
		case 3:
			fragment = mOrderHistoryFragment;
			break;
		case 4:
			fragment = new FragmentRecents();
			break;
		}

		if (fragment == null)
			fragment = null;
		return fragment;

	}

	/**
	 * Titles share positions with getFragment's cases, so PAGE_COUNT, titles and those cases must
	 * change together.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		private static final int PAGE_COUNT = 5;
		private String[] titles = { "FAVORITES", "FAVE MOMENTS",
				"SHOPPING CART", "ORDER HISTORIES", "RECENTS" };

		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int postion) {
			return getFragment(postion);
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The position must be 0 to 4, since titles has exactly PAGE_COUNT entries.
			return titles[position];
		}
	}

	protected void showImageDialog() {
		final String[] items = { "Take Photo", "Choose from Gallery" };

		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle("Add Photo")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// The order of items decides the action: index 0 opens the camera and
						// index 1 the gallery.
						switch (item) {
						case 0:
							takeFromCamera();
							break;
						case 1:
							pickFromGallery();
							break;
						}
					}
				}).create();
		dialog.show();
	}

	private void takeFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes into a new file in the Pictures folder; its URI is kept here because
		// the camera branch of onActivityResult reads the photo from _selectedImageUri, not from
		// the result intent.
		_selectedImageUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, _selectedImageUri);
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	private void pickFromGallery() {
		// The pick is limited to images and wrapped in a chooser; the picked URI arrives in
		// onActivityResult under SELECT_FILE.
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		photoPickerIntent.setType("image/*");
		startActivityForResult(
				Intent.createChooser(photoPickerIntent, "Choose a Picture"),
				SELECT_FILE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as a cancel, is ignored at every step.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CAMERA) {
				// The photo is already at _selectedImageUri, so it goes straight to the crop.
				previewCapturedImage();
			} else if (requestCode == SELECT_FILE) {
				// The picked URI replaces _selectedImageUri before the crop reads it.
				_selectedImageUri = data.getData();
				performCrop();

			} else if (requestCode == PIC_CROP) {
				// get the returned data
				Bundle extras = data.getExtras();
				// get the cropped bitmap
				mBitmap = extras.getParcelable("data");
				// The cropped bitmap is shown at once, before the upload finishes.
				imgFace.setImageBitmap(mBitmap);
				uploadAvatar();
			}
		}
	}

	/**
	 * Asks the system crop action for a square crop of _selectedImageUri at 360×360, returned as a
	 * bitmap in the result's "data" extra because return-data is set.
	 */
	private void performCrop() {
		try {
			// call the standard crop action intent
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			// indicate image type and Uri
			cropIntent.setDataAndType(_selectedImageUri, "image/*");
			// set crop properties
			cropIntent.putExtra("crop", "true");
			// indicate aspect of desired crop
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);
			// indicate output X and Y
			cropIntent.putExtra("outputX", 360);
			cropIntent.putExtra("outputY", 360);
			// retrieve data on return
			cropIntent.putExtra("return-data", true);
			// A new Pictures file is also passed as the output target.
			cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, getOutputMediaFileUri(MEDIA_TYPE_IMAGE));
			// start the activity - we handle returning in onActivityResult
			startActivityForResult(cropIntent, PIC_CROP);
		}
		// respond to users whose devices do not support the crop action
		catch (ActivityNotFoundException anfe) {
			// display an error message
			String errorMessage = "Whoops - your device doesn't support the crop action!";
			// When no activity handles the crop action, only this toast appears and the avatar
			// flow ends there.
			Toast toast = Toast
					.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Scales the crop to 500×500 (a 360×360 crop grows by about 1.39 per side), encodes it as JPEG
	 * at quality 90 and posts it as the multipart part "uploaded", named upload.jpg, together with
	 * the user id.
	 */
	private void uploadAvatar() {
		ByteArrayOutputStream byteArrayOutputStream = null;
		ByteArrayInputStream byteArrayInputStream = null;
		try {
			mBitmap = Bitmap.createScaledBitmap(mBitmap, 500, 500, true);
			byteArrayOutputStream = new ByteArrayOutputStream();
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 90,
					byteArrayOutputStream);
			byteArrayInputStream = new ByteArrayInputStream(
					byteArrayOutputStream.toByteArray());

			RequestParams params = new RequestParams();
			params.put("id", mId);
			params.put("uploaded", byteArrayInputStream, "upload.jpg",
					"image/jpeg");

			FaveClient.post(mContext, "https://www.shop.example/xbus/xmlface.php", params,
					new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String content) {
					// The avatar URL is read again from preferences, and its disk and memory cache
					// entries are removed so that displayImage fetches the new picture instead of
					// the cached old one.
					ImageLoader loader = ImageLoader.getInstance();
					mUserData = PrefUtils.getUser(mContext);
					DiscCacheUtil.removeFromCache(mUserData.second,
							loader.getDiscCache());
					MemoryCacheUtil.removeFromCache(mUserData.second,
							loader.getMemoryCache());
					loader.displayImage(mUserData.second, imgFace);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					// Failure is only logged; the view keeps showing the locally cropped bitmap.
					Logger.log(error);
				}
			});

		} catch (Exception e) {
			// Any exception while scaling, encoding or building the request is logged and no
			// upload is sent.
			Logger.log(e);
		} finally {
			try {
				if (byteArrayOutputStream != null) {
					byteArrayOutputStream.close();
				}
			} catch (IOException e) {
			}
			// Closing a ByteArrayInputStream has no effect, so the request can still read the
			// image bytes after this.
			try {
				if (byteArrayInputStream != null) {
					byteArrayInputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public Uri getOutputMediaFileUri(int type) {
		// Returns a file URI for a new image path from getOutputMediaFile.
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/**
	 * Builds the path Pictures/Favechic/IMG_<yyyyMMdd>_<HHmmss>.jpg, creating the folder first if
	 * needed; the image file itself is not created here.
	 */
	private static File getOutputMediaFile(int type) {
		File mediaFile = null;
		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
						IMAGE_DIRECTORY_NAME);
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d(IMAGE_DIRECTORY_NAME,
						"Oops! Failed create " + IMAGE_DIRECTORY_NAME
						+ " directory");
				// Returns null when the folder cannot be created.
				return mediaFile;
			}
		}

		// The timestamp has one-second resolution, so two requests within the same second get the
		// same file name.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.getDefault()).format(new Date());
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		} else {
			return null;
		}

		return mediaFile;
	}

	/**
	 * Hands the captured photo over to the crop action.
	 */
	private void previewCapturedImage() {
		// A NullPointerException raised while starting the crop is printed and the flow stops.
		try {
			// bitmap factory
			BitmapFactory.Options options = new BitmapFactory.Options();

			options.inSampleSize = 8;

			performCrop();

		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

}
