/*
 * Shows one product's detail screen: a large picture list with a matching thumbnail strip, a price
 * caption, a collapsible item-spec panel, and option pickers that must resolve to a label before
 * the cart can be used. onCreate builds a Product from the intent extras, shows a caption at once
 * if a price is known, and asks DetailProductLoader for the details. The loader answers through
 * onLoadSucces, which fills both adapters and builds the caption, size info and option rows. The
 * same callback also reports fave and cart requests, told apart by a type key in the bundle. While
 * STSender is connected, picture scrolling is broadcast, and incoming "scrollProduct" streams move
 * the lists.
 */
package com.jalraro.favechic.shop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.Views;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jalraro.favechic.BaseSTActivity;
import com.jalraro.favechic.R;
import com.jalraro.favechic.adapter.DetailProductAdapter;
import com.jalraro.favechic.adapter.ThumbnailListAdapter;
import com.jalraro.favechic.dao.LabelElement;
import com.jalraro.favechic.dao.OptionInfo;
import com.jalraro.favechic.dao.Product;
import com.jalraro.favechic.dao.ProductDetail;
import com.jalraro.favechic.listener.OnLoadListener;
import com.jalraro.favechic.shop.loader.DetailProductLoader;
import com.jalraro.favechic.social.xmpp.shop.STExtension;
import com.jalraro.favechic.social.xmpp.utils.STSender;
import com.jalraro.favechic.util.Logger;
import com.jalraro.favechic.util.PrefUtils;
import com.jalraro.favechic.util.PriceUtils;
import com.jalraro.favechic.util.ProductUtils;
import com.jalraro.favechic.widget.FlowLayout;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class DetailProductAct extends BaseSTActivity implements View.OnClickListener,
        OnLoadListener<ProductDetail>, AdapterView.OnItemClickListener {
	public static final String PRODUCT = "Product";

	/**
	 * Multiplier for option row ids: the row at index i gets id (i + 1) * 273, so rows 0 and 1 get
	 * 273 and 546, and option click handlers can find every row again by id.
	 */
	private static final int BASE_ID = 273;
	/**
	 * Milliseconds to wait before the main list jumps to a tapped thumbnail's position, so the
	 * smooth scroll gets time to run first.
	 */
	private static final int DELAY_TIME = 300;

	@InjectView(R.id.lyTop)
	View lyTop;
	@InjectView(R.id.lyOverlay)
	View	 lyOverlay;
	@InjectView(R.id.btnFave)
	Button	 btnFave;
	@InjectView(R.id.btnAddToCart)
	Button	 btnAddToCart;

	@InjectView(R.id.lvThumbnail)
	ListView	 lvThumbnail;
	@InjectView(R.id.lvContent)
	ListView	 lvContent;
	@InjectView(R.id.txtHeader)
	TextView	 txtItemSpec;
	@InjectView(R.id.txtSeeMore)
	TextView	 txtSeeMore;
	@InjectView(R.id.txtContent)
	TextView	 txtContent;
	@InjectView(R.id.txtCaption)
	TextView	 txtPrice;
	@InjectView(R.id.pbLoad)
	ProgressBar mProgressBar;
	@InjectView(R.id.txtLabelSizeInfo)
	TextView txtLabelSizeInfo;
	@InjectView(R.id.txtSizeInfo)
	TextView txtSizeInfo;
	@InjectView(R.id.lyContainer)
	ScrollView mScrollView;
	@InjectView(R.id.txtTitle)
	TextView   txtAlertTitle;
	@InjectView(R.id.lyContent)
	LinearLayout lyContent;

	/**
	 * Height of lyTop before the spec panel was expanded; set by expandItemSpec and used as the
	 * target height in collapseItemSpec.
	 */
	private int              mDefaultHeight;
	private Handler          mHandler	 = new Handler(Looper.getMainLooper());
	private Product          mProduct;
	/**
	 * Label of the chosen option combination; null while the chosen combination matches no label
	 * element, and doAddToCart will not send a cart request while it is null.
	 */
	private String			 mLabel;
	private DetailProductLoader mLoader;
	private DetailProductAdapter mAdapter;
	private ThumbnailListAdapter mThumbnailAdapter;

	/**
	 * Filled only outside trial mode; only its first value is sent with the recent, fave and cart
	 * requests.
	 */
	private Pair<String, String> mUsernameAndPassword;
	private int mId;
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_product);

		Views.inject(this);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.shop);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		// The spec scroll area is shown only while the spec panel is expanded.
		mScrollView.setVisibility(View.GONE);

		mAdapter = new DetailProductAdapter(this);
		// The footer is only space below the last picture: added before the adapter, as older
		// releases require, and not selectable, so a tap on it asks the adapter for no picture.
		lvContent.addFooterView(new TextView(this), null, false);
		lvContent.setAdapter(mAdapter);
		lvContent.setOnItemClickListener(this);

		mThumbnailAdapter = new ThumbnailListAdapter(this);
		lvThumbnail.setAdapter(mThumbnailAdapter);
		lvThumbnail.setOnItemClickListener(this);

		mLoader = new DetailProductLoader(this);
		mLoader.setListener(this);

		btnFave.setOnClickListener(this);
		btnAddToCart.setOnClickListener(this);
		lyTop.setOnClickListener(this);
		lyContent.setOnClickListener(this);
		lyContent.setClickable(true);
		txtItemSpec.setClickable(false);

		Bundle bundle = getIntent().getExtras();
		// Two launch forms are accepted: a bare item number, with an optional title, or a full
		// Product parcel under PRODUCT.
		if(bundle.containsKey("ItemNo")) {
			mProduct = new Product();
			mProduct.setItemNo(bundle.getLong("ItemNo"));
			if(bundle.containsKey("Title"))
				mProduct.setTitle(bundle.getString("Title"));
		} else {
			mProduct = getIntent().getExtras().getParcelable(PRODUCT);
		}
		
		// Overlay alpha 0 is the state that onClick and doAddToCart read as "spec panel
		// collapsed".
		ViewHelper.setAlpha(lyOverlay, 0f);
		ViewHelper.setAlpha(txtPrice, 0f);
		if(mProduct.getPrice() != null) {
			initCaption(mProduct);
		}
		// Integer.parseInt throws if the stored id value is not a whole number.
		mId = Integer.parseInt(PrefUtils.getIdValue(this));
		
		mLoader.loadDetailProduct(mId, mProduct.getItemNo());
		// Only registered users get the item recorded as recent, because the request needs the
		// account name.
		if(!isInTrialMode()) {
			mUsernameAndPassword = PrefUtils.getAccount(this);
			mLoader.addRecent(mId, mUsernameAndPassword.first, mProduct.getItemNo());
		}
	}

	/**
	 * Handle button click
	 */
	@Override
	public void onClick(View v) {
		// In trial mode both buttons only prompt registration; this also keeps
		// mUsernameAndPassword, which is never set in trial mode, from being read below.
		if(isInTrialMode() && (v == btnAddToCart || v == btnFave)) {
			promptToRegister();
			return;
		}
		
		switch(v.getId()) {
			case R.id.btnAddToCart: {
				doAddToCart();
				break;
			}
			case R.id.btnFave: {
				mLoader.addFave(mId, mUsernameAndPassword.first, mProduct.getItemNo());
				break;
			}
			// lyContent has no case of its own and falls into default with lyTop; any other view
			// returns without action.
			case R.id.lyTop: 
			default: {
				if(v.getId() != R.id.lyTop && v != lyContent) {
					return;
				}
				// Overlay alpha 0 means collapsed, so the tap expands the panel; any other alpha
				// collapses it.
				if(ViewHelper.getAlpha(lyOverlay) == 0f) {
					mScrollView.setVisibility(View.VISIBLE);
					expandItemSpec();
				} else {
					mScrollView.setVisibility(View.GONE);
					collapseItemSpec();
				}
				break;
			}
		}
	}

	/**
	 * Without a chosen label, a collapsed panel is opened and scrolled to its bottom so the
	 * options show. If the panel is already open, the alert title drops in from 40 px above after
	 * 400 ms. Only with a label is the cart request sent.
	 */
	private void doAddToCart() {
		if(mLabel == null) {
			if(ViewHelper.getAlpha(lyOverlay) == 0f) {
				mScrollView.setVisibility(View.VISIBLE);
				expandItemSpec();
				// Posted so fullScroll runs after the newly visible scroll view has been laid out.
				mScrollView.post(new Runnable() {

					@Override
					public void run() {
						mScrollView.fullScroll(View.FOCUS_DOWN);
					}
				});
			} else {
				ViewHelper.setAlpha(txtAlertTitle, 0f);
				ViewHelper.setTranslationY(txtAlertTitle, -40f);
				ViewPropertyAnimator.animate(txtAlertTitle)
				.setStartDelay(400l)
				.alpha(1f)
				.translationY(0f);
			}
		} else {
			mLoader.addToCart(mId, mUsernameAndPassword.first, mProduct.getItemNo(), mLabel);
		}
	}

	/**
	 * Reverses expandItemSpec: lyTop height animates from its current value back to mDefaultHeight
	 * over 400 ms while the overlay fades out. Does nothing when there is no spec text, the same
	 * check expand uses.
	 */
	private void collapseItemSpec() {
		if(txtItemSpec.getText().toString().length() == 0) {
			return;
		}
		txtSeeMore.setVisibility(View.VISIBLE);
		ViewPropertyAnimator.animate(lyOverlay).alpha(0f).setDuration(400l);

		ValueAnimator va = ValueAnimator.ofInt(lyTop.getLayoutParams().height, mDefaultHeight);
		va.setDuration(400l);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Integer value = (Integer) animation.getAnimatedValue();
				lyTop.getLayoutParams().height = value;
				lyTop.requestLayout();

				// Truncation waits for the last frame so the text is cut only once the panel has
				// stopped shrinking.
				if(value == mDefaultHeight) {
					txtContent.setMaxLines(2);
					txtContent.setEllipsize(TextUtils.TruncateAt.MIDDLE);
					txtContent.requestLayout();
				}
			}
		});
		va.start();
	}

	/**
	 * Grows lyTop by the screen height plus 100 px. For example, 300 px on a 1920 px tall screen
	 * grows to 300 + 1920 + 100 = 2320 px. The start height is saved in mDefaultHeight for the
	 * later collapse.
	 */
	private void expandItemSpec() {
		if(txtItemSpec.getText().toString().length() == 0) {
			return;
		}
		txtSeeMore.setVisibility(View.GONE);
		txtContent.setMaxLines(Integer.MAX_VALUE);
		txtContent.requestLayout();
		ViewPropertyAnimator.animate(lyOverlay).alpha(1f).setDuration(400l);

		int currentHeight = lyTop.getLayoutParams().height;
		int specHeight = getResources().getDisplayMetrics().heightPixels;
		final int totalHeight = currentHeight + specHeight + 100;
		mDefaultHeight = currentHeight;

		ValueAnimator va = ValueAnimator.ofInt(lyTop.getLayoutParams().height, 
				totalHeight);
		va.setDuration(400l);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Integer value = (Integer) animation.getAnimatedValue();
				lyTop.getLayoutParams().height = value;
				lyTop.requestLayout();

				// The spec text fades in only after the final height is reached.
				if(value == totalHeight) {
					ViewPropertyAnimator.animate(txtItemSpec).alpha(1f);
				}
			}
		});
		va.start();
	}

	/**
	 * A bundle holding "DetailProductLoader.Type" marks a fave (2) or cart (3) response, shown as
	 * a toast or as the error text; other types show nothing. Otherwise this is the detail load,
	 * and only the first element of listData is used.
	 */
	@Override
	public void onLoadSucces(List<ProductDetail> listData, Bundle bundle) {
		if(bundle != null && bundle.containsKey("DetailProductLoader.Type")) {
			int type = bundle.getInt("DetailProductLoader.Type");
			if(bundle.containsKey("DetailProductLoader.Error")) {
				Toast.makeText(
						this, 
						bundle.getString("DetailProductLoader.Error"), 
						Toast.LENGTH_SHORT).show();
			} else {
				switch(type) {
					case DetailProductLoader.TYPE_FAVE: {
						Toast.makeText(this, "Add to fave success", Toast.LENGTH_SHORT).show();
						break;
					}
					case DetailProductLoader.TYPE_CART: {
						Toast.makeText(this, "Add to cart success", Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}
		} else {
			ProductDetail detail = listData.get(0);
			// Both adapters get the same picture list, so a thumbnail position is also a valid
			// main list position.
			mAdapter.pushData(detail.getPictures());
			mThumbnailAdapter.pushData(detail.getPictures());
			
			initCaption(detail);
		}
	}

	@Override
	public void onLoadFinish(Bundle bundle) {
		// Runs after any load finishes, whether it was the detail, fave or cart request.
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onLoadFailed(Bundle bundle, Exception exception) {

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		if(adapterView == lvContent) {
			String image = mAdapter.getItem(position);
			navigateToSingleImage(image);
		} else if(adapterView == lvThumbnail) {
			lvContent.smoothScrollToPosition(position);
			// The main list is unbound before the programmatic scroll. The delayed step then sends
			// one explicit broadcast for the position and binds the list again.
			if(mSTSender.isConnected())
				mSTSender.unbindListViewIndex(lvContent);
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// setSelection after the delay leaves the list exactly at position, whatever
					// the smooth scroll reached.
					lvContent.setSelection(position);
					if(mSTSender.isConnected()) {
						String screenType = "product";
						String actionType = "scrollProduct";
						String imageName = mAdapter.getItem(position);
						mSTSender.sendListBroadcast(position, imageName, screenType, actionType);
						mSTSender.bindListViewIndex(lvContent, screenType, actionType);
					}
				}
				
			}, DELAY_TIME);
			
			// The tapped thumbnail is highlighted by fading its overlay out, and every other
			// visible child gets a fully opaque overlay. A thumbnail out of sight (a remote scroll)
			// has no view; the adapter draws it highlighted once it shows.
			ThumbnailListAdapter.ThumbnailViewHolder holder;
			if(view != null) {
				holder = (ThumbnailListAdapter.ThumbnailViewHolder) view.getTag();
				ViewPropertyAnimator.animate(holder.lyOverlay)
				.alpha(0f);
			}
			mThumbnailAdapter.performClick(position);
			for(int i = 0; i < lvThumbnail.getChildCount(); i++) {
				if(lvThumbnail.getFirstVisiblePosition() + i != position) {
					holder = (ThumbnailListAdapter.ThumbnailViewHolder)lvThumbnail.getChildAt(i).getTag();
					ViewHelper.setAlpha(holder.lyOverlay, 1f);
				}
			}	
		}
	}

	private void navigateToSingleImage(String image) {
		Intent intent = new Intent(this, SingleImageAct.class);
		intent.putExtra("SingleImageAct.Image", image);
		startActivity(intent);
	}

	private void initCaption(ProductDetail productDetail) {
		// For IDR the first three characters of the price are dropped and the rest is parsed and
		// truncated. For example, "IDR 150000" becomes 150000 before PriceUtils rounding. Other
		// currencies show the price text unchanged, unless it is "0" or the app is in trial mode.
		if(PrefUtils.getCurrency(this).equalsIgnoreCase("IDR")) {
			float price = Float.valueOf(productDetail.getProduct().getPrice().substring(3).trim());
			String actualPrice = PriceUtils.roundPrice(String.valueOf((int)price));
			txtPrice.setText(PrefUtils.getCurrency(this) + " " + actualPrice);
		} else if(!productDetail.getProduct().getPrice().equalsIgnoreCase("0") && !this.isInTrialMode()) {
			txtPrice.setText(productDetail.getProduct().getPrice());
		}
		ViewPropertyAnimator.animate(txtPrice).alpha(1f);
		txtContent.setText(Html.fromHtml(productDetail.getProduct().getTitle()));
		if(productDetail.getItemSpec() != null) {
			String itemsSpec[] = productDetail.getItemSpec();
			for(int i = 0; i < itemsSpec.length; i++) {
				// Each spec line is appended to the text already present, followed by a newline.
				txtItemSpec.setText(txtItemSpec.getText() + itemsSpec[i] + "\n");
			}

			// Hide the see more if the content is nothing
			if(txtItemSpec.getText().toString().trim().length() == 0) {
				txtSeeMore.setVisibility(View.GONE);
			}

			// Size info and option rows are built only when item spec data is present.
			initInfo(productDetail);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		sendSTProtocolIfNeeded();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mSTSender.isConnected())
			mSTSender.unbindListViewIndex(lvContent);
	}

	/**
	 * Gets STSender on first use. When connected, it binds main list scrolling to
	 * "product"/"scrollProduct" and announces the product screen with the item number.
	 */
	private void sendSTProtocolIfNeeded() {
		if(mSTSender == null) {
			mSTSender = STSender.getInstance(this);
		}
		if(mSTSender.isConnected()) {
			mSTSender.bindListViewIndex(lvContent, "product", "scrollProduct");
			STExtension extension = new STExtension();
			extension.setProductID(String.valueOf(mProduct.getItemNo()));
			extension.setScreen("product");
			extension.setType("startScreen");
			Bundle bundle = new Bundle();
			bundle.putParcelable("extra_extension", extension);
			mSTSender.sendStartScreen("product", bundle);
		}
	}

	@Override
	protected void onHandleSTAction(Bundle bundle) {
		super.onHandleSTAction(bundle);
		// Only "stream" actions of type "scrollProduct" are handled. The image name maps to an
		// adapter position, or -1 when unknown. A valid index scrolls the main list and simulates
		// a thumbnail tap so the highlight follows.
		if(bundle.getString("extra_action_name").equalsIgnoreCase("stream")) {
			STExtension extension = bundle.getParcelable("extra_extension");
			if(extension.getType().equalsIgnoreCase("scrollProduct")) {
				String imageURL = extension.getImageName();
				int index = mAdapter.getItemPositionForImageURL(imageURL);
				if(index != -1) {
					Logger.log(Log.INFO, "Product index: " + index);
					if(mAdapter.getCount() > index) {
						lvContent.smoothScrollToPosition(index);
						lvThumbnail.performItemClick(
								lvThumbnail.getChildAt(index - lvThumbnail.getFirstVisiblePosition()), 
								index, 
								index);
					}
				}
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_detail_product, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Handle action bar click
	 */
	@Override
	public boolean onOptionsItemSelected(
			MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			finish();
		} else if(item.getItemId() == R.id.menuSave) {
			// The save menu item toggles the thumbnail strip by fading it fully in or out.
			if(ViewHelper.getAlpha(lvThumbnail) == 0f) {
				ViewPropertyAnimator.animate(lvThumbnail).alpha(1f);
			} else {
				ViewPropertyAnimator.animate(lvThumbnail).alpha(0f);
			}
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Converts the price with the stored currency factor. For example, "10" with factor 1.5 gives
	 * 15.0. IDR rounds the truncated int through PriceUtils, MYR and SGD show the truncated 15,
	 * and other currencies show "15.0". Float.valueOf throws on a non-numeric price.
	 */
	private void initCaption(Product product) {
		String currency = PrefUtils.getCurrency(this);
		float currfactor = PrefUtils.getCurrFactor(this);
		float floatPrice = Float.valueOf(product.getPrice()) * currfactor;
		String actualPrice = String.valueOf(floatPrice);
		if(currency.equalsIgnoreCase("IDR")) {
			actualPrice = PriceUtils.roundPrice(String.valueOf((int)floatPrice));
		} else if(currency.equalsIgnoreCase("MYR")) {
			actualPrice = String.valueOf((int)floatPrice);
		} else if(currency.equalsIgnoreCase("SGD")) {
			actualPrice = String.valueOf((int)floatPrice);
		}
		txtPrice.setText(currency + " " + actualPrice);
		ViewPropertyAnimator.animate(txtPrice).alpha(1f);
		txtContent.setText(Html.fromHtml(product.getTitle()));
	}
	
	private void initInfo(final ProductDetail productDetail) {
		String sizeInfo = productDetail.getSizeInfo();
		if(!TextUtils.isEmpty(sizeInfo)) {
			// Images found in the size info are split out and each is shown in a new ImageView
			// loaded by ImageLoader; the remaining text is rendered as HTML.
			if(ProductUtils.isContainImage(sizeInfo)) {
				Pair<String, List<String>> sizeInfoAndImages = ProductUtils.getImageAndSizeInfo(sizeInfo);
				sizeInfo = sizeInfoAndImages.first;
				List<String> listImages = sizeInfoAndImages.second;
				ImageView imageView;
				for(String url : listImages) {
					imageView = new ImageView(this);
					lyContent.addView(imageView);
					
					mImageLoader.displayImage(url, imageView);
				}
			}
			txtSizeInfo.setText(Html.fromHtml(sizeInfo));
			txtSizeInfo.setVisibility(View.VISIBLE);
			txtLabelSizeInfo.setText("Size Info");
			txtLabelSizeInfo.setVisibility(View.VISIBLE);
		}
		
		final LayoutInflater inflater = getLayoutInflater();
		OptionInfo infos[] = productDetail.getInfos();
		TextView txtTitle;
		final List<String> listContent = new ArrayList<String>();
		// Shared by all rows, so a value already shown under one option name is skipped under any
		// later name.
		List<String> optionContent = new ArrayList<String>();
		// Collects distinct option names in first-seen order. For example, Color/Red, Size/M,
		// Color/Blue give [Color, Size], one row each.
		for(OptionInfo optionInfo : infos) {
			if(!listContent.contains(optionInfo.getName())) {
				listContent.add(optionInfo.getName());
			}
		}
		
		for(int i = 0; i < listContent.size(); i++) {
			final View view = inflater.inflate(R.layout.list_item_product_detail_option, null);
			txtTitle = (TextView) view.findViewById(R.id.txtTitle);
			final FlowLayout flowLayout = (FlowLayout) view.findViewById(R.id.lyContainer);
			String optionName = listContent.get(i);
			txtTitle.setText(optionName);
			
			for(OptionInfo optionInfo : infos) {
				if(optionInfo.getName().equals(optionName)) {
					if(!optionContent.contains(optionInfo.getValue())) {
						optionContent.add(optionInfo.getValue());
						final TextView txtContent = (TextView) inflater.inflate(R.layout.list_item_product_detail_option_item, null);
						txtContent.setTag(optionInfo);
						
						txtContent.setText(optionInfo.getValue());
						txtContent.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The row keeps the chosen value view as its tag; the scan below
								// reads every row's tag by id and skips rows with no choice yet.
								view.setTag(txtContent);
								
								final List<OptionInfo> infos = new ArrayList<OptionInfo>();
								for(int i = 0; i < listContent.size(); i++) {
									View item = lyContent.findViewById((i + 1) * BASE_ID);
									TextView txtAnswer = (TextView) item.getTag();
									if(txtAnswer != null) {
										infos.add((OptionInfo)txtAnswer.getTag());
									}
								}
								
								LabelElement element;
								List<LabelElement> labelElements = productDetail.getLabelElements();
								mLabel = null;
								for(int i = 0; i < labelElements.size(); i++) {
									element = labelElements.get(i);
									// Only the first two collected choices are compared, the
									// second being null for single-option products; the first
									// matching label element wins.
									if(element.isEqualWith(infos.get(0), infos.size() > 1 ? infos.get(1) : null)) {
										mLabel = element.getLabel();
										Logger.log(Log.INFO, "Current label:" + mLabel);
										break;
									}
								}
								
								// All chips in this row are reset before the tapped one is marked
								// as selected.
								for(int i = 0; i < flowLayout.getChildCount(); i++) {
									((TextView)flowLayout.getChildAt(i)).setBackgroundResource(R.drawable.bg_round_rect);
								}
								
								txtContent.setBackgroundResource(R.drawable.bg_round_rect_selected);
							}
						});
						flowLayout.addView(txtContent);
					}
				}
			}
			// This id lets option click handlers find the row with findViewById((i + 1) *
			// BASE_ID).
			view.setId((i + 1) * BASE_ID);
			lyContent.addView(view);
		}
	}
}
