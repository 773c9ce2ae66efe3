/*
 * Robolectric tests of the Personal tab. Each test registers and logs in a new user through the
 * Accounts or People helpers, and switches tabs by clicking a tab and idling the main looper. It
 * then drives the tab's header, its pager pages, and its settings and logout buttons. Products are
 * put into favourites, the cart or recents directly with DetailProductLoader, and then a refresh
 * or a tab switch reloads the page under test. Most checks read started intents from the shadow
 * activity's queue and assert their target and extras; the language screen is the one that is
 * built and driven.
 */
package com.jalraro.favechic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalraro.favechic.dao.ProductDetail;
import com.jalraro.favechic.fragment.FragmentPersonal;
import com.jalraro.favechic.listener.SimpleOnLoadListener;
import com.jalraro.favechic.order.OrderNowActivity;
import com.jalraro.favechic.profile.DetailMomentAct;
import com.jalraro.favechic.profile.LanguageSettingAct;
import com.jalraro.favechic.shop.DetailProductAct;
import com.jalraro.favechic.shop.loader.DetailProductLoader;
import com.jalraro.favechic.social.xmpp.XMPPService;
import com.jalraro.favechic.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

@RunWith(FaveTestRunner.class)
public class PersonalTest {

	/** A fresh user, logged in from the launcher, on the Personal tab. */
	private static MainActivity personal() {
		// The nanoTime suffix gives each call its own user name, so tests don't share an account
		// or its favourites, cart and recents.
		MainActivity act = Accounts.main(Accounts.register("me" + System.nanoTime()));
		tab(act, R.id.tabPersonal);
		return act;
	}

	private static void tab(MainActivity act, int id) {
		act.findViewById(id).performClick();
		// Idling the main looper runs the fragment switch that the click posted, so the new tab's
		// views exist once this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int id(Activity act) {
		// The stored id is a numeric string; the loader calls below need it as an int.
		return Integer.parseInt(PrefUtils.getIdValue(act));
	}

	/** The view of the Personal pager's page (0 favourites, 1 moments, 2 cart, 3 orders, 4 recents). */
	private static View page(MainActivity act, int position) {
		FragmentPersonal personal = (FragmentPersonal) act.getSupportFragmentManager().findFragmentById(R.id.frameMenu);
		ViewPager pager = (ViewPager) personal.getView().findViewById(R.id.pager);
		// instantiateItem returns the fragment the adapter already holds for that position, so the
		// view is the page on screen and not a fresh copy.
		return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
	}

	private static String text(View view, int id) {
		TextView text = (TextView) view.findViewById(id);
		// Returns null rather than failing when the view has no such id.
		return text == null ? null : text.getText().toString();
	}

	/** Views, favours or puts in the cart one product, as the detail screen does. */
	private static void product(MainActivity act, int type, long itemNo) {
		// A one-element array, because the listener lambda can only capture effectively final
		// locals.
		final boolean[] done = { false };
		DetailProductLoader loader = new DetailProductLoader(act);
		loader.setListener(new SimpleOnLoadListener<ProductDetail>() {
			@Override
			public void onLoadSucces(List<ProductDetail> list, Bundle extra) {
				// Set true only when the result carries no ERROR key; a failed call leaves it
				// false, so the wait below never passes.
				done[0] = !extra.containsKey(DetailProductLoader.ERROR);
			}
		});
		String cid = PrefUtils.getAccount(act).first;
		// Any type other than recent or fave falls through to addToCart, with an empty string as
		// its last argument.
		if (type == DetailProductLoader.TYPE_RECENT) loader.addRecent(id(act), cid, itemNo);
		else if (type == DetailProductLoader.TYPE_FAVE) loader.addFave(id(act), cid, itemNo);
		else loader.addToCart(id(act), cid, itemNo, "");
		Wait.until(() -> done[0]);
	}

	@Test
	public void headerShowsTheUser() {
		final MainActivity act = personal();
		final ImageView face = (ImageView) act.findViewById(R.id.imgFace);
		// Waits for both the name and the picture, because they may arrive at different times.
		Wait.until(() -> text(act.getWindow().getDecorView(), R.id.tvName).length() > 0 && face.getDrawable() != null);
		assertEquals("Dewi Lestari", text(act.getWindow().getDecorView(), R.id.tvName));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void photoUploadChangesTheFace() {
		// The header comes from the fragment's own user load: the main screen's has not stored the user yet.
		final MainActivity act = Accounts.main(Accounts.register("me" + System.nanoTime()));
		// The clear below runs only after the main screen has stored the user, so the Personal tab
		// opens with no stored user.
		Wait.until(() -> PrefUtils.getUser(act) != null);
		act.getSharedPreferences("PREF_USER", 0).edit().clear().commit();
		tab(act, R.id.tabPersonal);
		final ImageView face = (ImageView) act.findViewById(R.id.imgFace);
		Wait.until(() -> face.getDrawable() != null);
		face.performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the chooser is the option that starts a gallery pick for a result.
		shadowOf(choose).clickOnItem(1);
		ShadowActivity shadow = shadowOf(act);
		Intent gallery = shadow.getNextStartedActivityForResult().intent;
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Feeding the picked image back makes the screen start the crop for a result, which is
		// read next.
		shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		assertNotEquals(picked, crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)); // the crop leaves the gallery's photo as it was
		Bitmap picture = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888);
		// A solid magenta source lets one pixel show whether the cropped picture reached the face
		// view.
		picture.eraseColor(Color.MAGENTA);
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		// The drawable is recorded before the upload, so the wait below only passes on a newly set
		// bitmap.
		final Drawable cropped = face.getDrawable();
		Wait.until(() -> face.getDrawable() != cropped && face.getDrawable() instanceof BitmapDrawable);
		int shown = ((BitmapDrawable) face.getDrawable()).getBitmap().getPixel(10, 10);
		// Magenta is red 255, green 0, blue 255; the delta of 8 allows for colour loss from
		// re-encoding.
		assertEquals(255, Color.red(shown), 8);
		assertEquals(0, Color.green(shown), 8);
		assertEquals(255, Color.blue(shown), 8);
	}

	@Test
	public void favouriteListedThenRemoved() {
		final MainActivity act = personal();
		product(act, DetailProductLoader.TYPE_FAVE, 1001);
		// The favourite was added behind the page's back, so the refresh menu item reloads it.
		shadowOf(act).clickMenuItem(R.id.menuSegarkan);
		final AdapterView<?> grid = (AdapterView<?>) page(act, 0).findViewById(R.id.gridFavorites);
		Wait.until(() -> grid.getChildCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(1001, shadowOf(act).getNextStartedActivity().getLongExtra("ItemNo", 0));
		// The remove button sits inside the grid cell, so the cell's own view is searched.
		grid.getChildAt(0).findViewById(R.id.imgRemove).performClick();
		Wait.until(() -> grid.getAdapter().getCount() == 0);
	}

	@Test
	public void faveMomentListedAndOpened() {
		People me = People.register("Mo");
		me.moment("Red day");
		MainActivity act = me.logIn();
		tab(act, R.id.tabPersonal);
		final AdapterView<?> grid = (AdapterView<?>) page(act, 1).findViewById(R.id.gridFavorites);
		Wait.until(() -> grid.getChildCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent detail = shadowOf(act).getNextStartedActivity();
		assertEquals(DetailMomentAct.class.getName(), detail.getComponent().getClassName());
		assertEquals("Red day", detail.getStringExtra("DetailMomentAct.Description"));
	}

	@Test
	public void cartListsItemsWithTheirTotalOrdersAndRemoves() {
		final MainActivity act = personal();
		final View cart = page(act, 2);
		final AdapterView<?> list = (AdapterView<?>) cart.findViewById(R.id.listShopingCart);
		// Waiting for the no-data label first makes sure the empty load has finished before the
		// footer is checked.
		Wait.until(() -> cart.findViewById(R.id.txtNoData).getVisibility() == View.VISIBLE); // an empty cart, no footer
		assertEquals(View.GONE, footer(list).getVisibility());
		product(act, DetailProductLoader.TYPE_CART, 1001);
		product(act, DetailProductLoader.TYPE_CART, 1002);
		shadowOf(act).clickMenuItem(R.id.menuSegarkan);
		Wait.until(() -> "2 items".equals(text(cart, R.id.tvAmount)));
		// 175000 for 1001 plus 196000 for 1002 gives 371000.
		assertEquals("IDR 371000", text(cart, R.id.tvAllPrice)); // USD 12.50 + 14.00 at 14000
		assertEquals(View.VISIBLE, footer(list).getVisibility());
		assertEquals(View.GONE, cart.findViewById(R.id.txtNoData).getVisibility());
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = shadowOf(act).getNextStartedActivity();
		assertEquals(DetailProductAct.class.getName(), detail.getComponent().getClassName());
		assertEquals(1001, detail.getLongExtra("ItemNo", 0));
		cart.findViewById(R.id.btnOrderNow).performClick();
		Intent order = shadowOf(act).getNextStartedActivity();
		assertEquals(OrderNowActivity.class.getName(), order.getComponent().getClassName());
		// One item element per cart row, in list order, each with quantity 1.
		assertEquals("<item><itemno>1001</itemno><qty>1</qty></item><item><itemno>1002</itemno><qty>1</qty></item>",
				order.getStringExtra("OrderNowActivity.Item"));
		list.getChildAt(0).findViewById(R.id.imgDelete).performClick();
		Wait.until(() -> list.getAdapter().getCount() == 2); // one row and the footer
		assertEquals("1 items", text(cart, R.id.tvAmount));
		// Only 1002 is left after the first row is deleted: 14.00 at 14000 is 196000.
		assertEquals("IDR 196000", text(cart, R.id.tvAllPrice));
	}

	/** The cart list's footer: the item count, the total and the order button. */
	private static View footer(AdapterView<?> list) {
		// The footer is the last adapter position, so the list must hold at least the footer when
		// this is called.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	@Test
	public void recentsListAViewedProduct() {
		final MainActivity act = personal();
		product(act, DetailProductLoader.TYPE_RECENT, 1002);
		// Leaving and re-entering the tab makes the recents page load again and show the product
		// just added.
		tab(act, R.id.tabShop);
		tab(act, R.id.tabPersonal);
		final AdapterView<?> grid = (AdapterView<?>) page(act, 4).findViewById(R.id.gridRecent);
		Wait.until(() -> grid.getChildCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent detail = shadowOf(act).getNextStartedActivity();
		assertEquals(DetailProductAct.class.getName(), detail.getComponent().getClassName());
		assertEquals(1002, detail.getLongExtra("ItemNo", 0));
	}

	@Test
	public void languageSaved() {
		MainActivity act = personal();
		shadowOf(act).clickMenuItem(R.id.menuSetting);
		act.findViewById(R.id.btnLanguage).performClick();
		final LanguageSettingAct set = Robolectric.buildActivity(LanguageSettingAct.class,
				shadowOf(act).getNextStartedActivity()).setup().get();
		AdapterView<?> list = (AdapterView<?>) set.findViewById(R.id.lvContent);
		// Position 1 in the language list is the entry stored as "id".
		list.performItemClick(list.getChildAt(1), 1, 1);
		shadowOf(set).clickMenuItem(R.id.menuSave);
		Wait.until(set::isFinishing);
		assertEquals("id", PrefUtils.getLanguage(set));
		// The settings-changed flag is set as well as the language.
		assertTrue(PrefUtils.isSettingChaged(set));

		act.findViewById(R.id.btnLanguage).performClick(); // again, saved without a tap once the stored language shows
		final LanguageSettingAct again = Robolectric.buildActivity(LanguageSettingAct.class,
				shadowOf(act).getNextStartedActivity()).setup().get();
		// A second of idling lets the screen show the stored language before Save is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shadowOf(again).clickMenuItem(R.id.menuSave);
		Wait.until(again::isFinishing);
		assertEquals("id", PrefUtils.getLanguage(again));
	}

	@Test
	public void logOutReturnsToTheLauncherWithTheAccountCleared() {
		final MainActivity act = personal();
		act.findViewById(R.id.btnLogout).performClick();
		Wait.until(act::isFinishing);
		assertEquals(GettingStartedActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertNull(PrefUtils.getAccount(act));
		assertNull(PrefUtils.getIdValue(act));
		// Logout clears the account and id but keeps the init value.
		assertNotNull(PrefUtils.getInitValue(act));
		assertEquals(XMPPService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}
}
