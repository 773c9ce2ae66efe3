/*
 * Robolectric tests of the Shop tab and the screens it opens: product grids by banner, by category
 * and by search, grid display modes, currency conversion, and the product detail with pictures,
 * favourites and cart options. The helpers chain together: shop() opens the tab, womenPage1()
 * opens the first banner and waits for its first page, and firstDetail() builds DetailProductAct
 * from the intent the grid tap started. Expected titles, counts and prices come from the test
 * backend. Prices are in IDR at 14000 per unit unless the currency screen changes them.
 */
package com.jalraro.favechic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalraro.favechic.dao.CategoryDao;
import com.jalraro.favechic.dao.MenuDao;
import com.jalraro.favechic.dao.Product;
import com.jalraro.favechic.fragment.FragmentFeedMoment;
import com.jalraro.favechic.fragment.FragmentPersonal;
import com.jalraro.favechic.fragment.ShopFragment;
import com.jalraro.favechic.fragment.dialog.CategoryDialogFragment;
import com.jalraro.favechic.listener.SimpleOnLoadListener;
import com.jalraro.favechic.loader.CartLoader;
import com.jalraro.favechic.loader.CategoryLoader;
import com.jalraro.favechic.profile.CurrencySettingAct;
import com.jalraro.favechic.shop.DetailProductAct;
import com.jalraro.favechic.shop.SingleImageAct;
import com.jalraro.favechic.util.PrefUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(FaveTestRunner.class)
public class ShopTest {

	private static MainActivity main() {
		// A random six-digit suffix from 100000 to 999999 keeps the user name the same length and,
		// most of the time, unique.
		return Accounts.main(Accounts.register("shop" + (100000 + new Random().nextInt(900000))));
	}

	private static Fragment shown(MainActivity main) {
		// The condition is already true, so any effect comes from Wait.until itself; the fragment
		// lookup follows it.
		Wait.until(() -> true);
		return main.getSupportFragmentManager().findFragmentById(R.id.frameMenu);
	}

	private static View shop(MainActivity main) {
		main.findViewById(R.id.tabShop).performClick();
		return ((ShopFragment) shown(main)).getView();
	}

	private static GridView grid(View shop) {
		return (GridView) shop.findViewById(R.id.lvContent);
	}

	/** Opens the first banner (Women: 18 products, 15 a page) and waits for its first page. */
	private static GridView womenPage1(View shop) {
		ListView banners = (ListView) shop.findViewById(R.id.lvMenu);
		// Two banners are expected, so the list has loaded before the first one is tapped.
		Wait.until(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2);
		shadowOf(banners).performItemClick(0);
		// 15 of the banner's 18 products make up page one; the rest arrive when the grid scrolls.
		Wait.until(() -> grid(shop).getAdapter().getCount() == 15);
		return grid(shop);
	}

	private static String cellText(GridView grid, int position, int id) {
		View cell = grid.getAdapter().getView(position, null, grid);
		return ((TextView) cell.findViewById(id)).getText().toString();
	}

	/** Whether the cell's view shows (it and its parents in the cell visible). */
	private static boolean cellShows(GridView grid, int position, int id) {
		View cell = grid.getAdapter().getView(position, null, grid);
		// Walks from the view up to the cell, checking each level, but not the cell itself; a
		// hidden parent hides the view even if the view is visible.
		for (View v = cell.findViewById(id); v != cell; v = (View) v.getParent())
			if (v.getVisibility() != View.VISIBLE) return false;
		return true;
	}

	/** Opens the detail of the grid's first product as a tap does, and waits for its detail. */
	private static DetailProductAct firstDetail(MainActivity main) {
		GridView grid = womenPage1(shop(main));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		DetailProductAct act = Robolectric.buildActivity(DetailProductAct.class, intent).setup().get();
		// The first product has three thumbnails, so a count of 3 shows that its detail has
		// loaded.
		Wait.until(() -> ((ListView) act.findViewById(R.id.lvThumbnail)).getAdapter().getCount() == 3);
		return act;
	}

	@Test
	public void tabsSwitchSectionsKeepingTheShop() {
		MainActivity main = main();
		main.findViewById(R.id.tabShop).performClick();
		Fragment shop = shown(main);
		assertTrue(shop instanceof ShopFragment);
		main.findViewById(R.id.tabPersonal).performClick();
		assertTrue(shown(main) instanceof FragmentPersonal);
		assertTrue(shop.isHidden());
		main.findViewById(R.id.tabShop).performClick();
		assertSame(shop, shown(main));
		assertFalse(shop.isHidden());
		// The first Back leaves the activity running and the second finishes it.
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void mainScreenRecreatedByAConfigurationChangeKeepsItsTabs() {
		// recreate() goes through a configuration-change restart; the restored screen opens on the
		// moments feed and its tabs still switch.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, main().getIntent()).setup().recreate().get();
		assertTrue(shown(main) instanceof FragmentFeedMoment);
		main.findViewById(R.id.tabShop).performClick();
		assertTrue(shown(main) instanceof ShopFragment);
	}

	@Test
	public void bannerOpensItsProductsPagedOnScrollAndRefreshed() {
		MainActivity main = main();
		GridView grid = womenPage1(shop(main));
		// Selecting position 14, the last of page one, triggers the load of page two: 15 + 3 = 18.
		grid.setSelection(14);
		Wait.until(() -> grid.getAdapter().getCount() == 18);
		// the cached first page shows at once on a refresh; make it an outdated, empty one
		PrefUtils.setShopItems(main, "<ResponseXML><ProductArray></ProductArray><TotalPages>1</TotalPages><PageNumber>1</PageNumber></ResponseXML>", "fas94");
		shadowOf(main).clickMenuItem(R.id.btnRefresh);
		// The wait needs both the count of 15 and the server's first title, so it doesn't pass on
		// the empty cached page.
		Wait.until(() -> grid.getAdapter().getCount() == 15 && "Basic Crew Tee".equals(cellText(grid, 0, R.id.txtTitle)));
	}

	private static CategoryDialogFragment category(MainActivity main) {
		return (CategoryDialogFragment) main.getSupportFragmentManager().findFragmentByTag(CategoryDialogFragment.TAG);
	}

	@Test
	public void categoryChosenShowsItsProductsAndFaqOpens() {
		MainActivity main = main();
		GridView grid = grid(shop(main));
		// The home button opens the category dialog, found by its tag.
		shadowOf(main).clickMenuItem(android.R.id.home);
		Wait.until(() -> category(main) != null);
		Dialog dialog = category(main).getDialog();
		Wait.until(() -> dialog.findViewById(R.id.pbLoad).getVisibility() == View.GONE);
		ViewGroup buttons = (ViewGroup) dialog.findViewById(R.id.lyContainer);
		buttons.getChildAt(3).performClick(); // the Accessories page: one store, Bags & Watches
		ViewGroup pager = (ViewGroup) dialog.findViewById(R.id.pager);
		Wait.until(() -> pager.getChildCount() == 2);
		ExpandableListView page = (ExpandableListView) pager.getChildAt(1).findViewById(R.id.lvContent);
		// Which of the two pager children holds the Accessories page isn't fixed, so the one with
		// a single group is used.
		if (page.getExpandableListAdapter().getGroupCount() != 1)
			page = (ExpandableListView) pager.getChildAt(0).findViewById(R.id.lvContent);
		// The group's child view is itself a grid of menus; position 1 is expected to be Watches.
		GridView menus = (GridView) page.getExpandableListAdapter().getChildView(0, 0, true, null, page);
		View watches = menus.getAdapter().getView(1, null, menus);
		assertEquals("Watches", ((TextView) watches.findViewById(R.id.txtTitle)).getText().toString());
		watches.findViewById(R.id.imgContent).performClick();
		// The chosen menu loads two products into the shop grid and closes the dialog.
		Wait.until(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getCount() == 2);
		assertEquals("Steel Classic Watch", cellText(grid, 0, R.id.txtTitle));
		assertFalse(dialog.isShowing());

		shadowOf(main).clickMenuItem(android.R.id.home);
		// Waiting for a dialog other than the dismissed one ensures the buttons read are on the
		// new dialog.
		Wait.until(() -> category(main) != null && category(main).getDialog() != dialog);
		((ViewGroup) category(main).getDialog().findViewById(R.id.lyContainer)).getChildAt(1).performClick();
		Intent faq = shadowOf(main).getNextStartedActivity();
		assertEquals(FAQAct.class.getName(), faq.getComponent().getClassName());
		// Building the FAQ activity checks that it starts from this intent without throwing.
		Robolectric.buildActivity(FAQAct.class, faq).setup();
	}

	/** The menu a shop-together peer names by its position, as ShopFragment looks it up. */
	@Test
	public void aMenuIsFoundByItsPositionAndTheWholeTreeStillLoads() {
		List<CategoryDao> tree = new ArrayList<>();
		MenuDao[] found = new MenuDao[1];
		CategoryLoader loader = new CategoryLoader(main());
		loader.setListener(new SimpleOnLoadListener<CategoryDao>() {
			@Override
			public void onLoadSucces(List<CategoryDao> list, Bundle extra) {
				tree.addAll(list);
			}

			@Override
			public void onLoadFinish(Bundle extra) {
				// The found menu comes back in the finish extras under the MenuDao simple class
				// name; the extras may be null.
				if (extra != null) found[0] = extra.getParcelable(MenuDao.class.getSimpleName());
			}
		});
		// The id is a zero-based position across the listed menus, so "4" is the fifth.
		loader.getMenuDaoFromID("4"); // T-Shirts, Dresses, Skirts, Shirts, then Jeans
		Wait.until(() -> !tree.isEmpty());
		assertEquals("Jeans", found[0].getTitle());
		// The second top-level entry's first category holds the menus checked here.
		assertEquals(2, tree.get(1).getCategoryDaos().get(0).getMenus().length); // Bags and Watches
	}

	@Test
	public void gridModesChangeColumnsPriceAndTitle() {
		MainActivity main = main();
		GridView grid = womenPage1(shop(main));
		shadowOf(main).clickMenuItem(R.id.menuToggle);
		// The mode buttons live in the shop layout that holds the grid, so they are looked up from
		// the grid's parent.
		View shop = (View) grid.getParent();
		shop.findViewById(R.id.menuColumnTriple).performClick();
		Wait.until(() -> grid.getNumColumns() == 3);
		// Triple columns hide both the price caption and the title; the modes below add the price,
		// then the title.
		assertFalse(cellShows(grid, 0, R.id.txtCaption));
		assertFalse(cellShows(grid, 0, R.id.txtTitle));
		shop.findViewById(R.id.menuColumnWithPrice).performClick();
		assertTrue(cellShows(grid, 0, R.id.txtCaption));
		assertFalse(cellShows(grid, 0, R.id.txtTitle));
		shop.findViewById(R.id.menuColumnWithTitle).performClick();
		assertTrue(cellShows(grid, 0, R.id.txtCaption));
		assertTrue(cellShows(grid, 0, R.id.txtTitle));
		shop.findViewById(R.id.menuColumnSingle).performClick();
		// Single mode drops back to one column.
		Wait.until(() -> grid.getNumColumns() == 1);
	}

	@Test
	public void searchFindsProductsAndAnUnknownWordNone() {
		MainActivity main = main();
		View shop = shop(main);
		GridView grid = grid(shop);
		shadowOf(main).clickMenuItem(R.id.menuSearch);
		((EditText) shop.findViewById(R.id.inpQuery)).setText("jeans");
		shop.findViewById(R.id.btnSearch).performClick();
		Wait.until(() -> grid.getAdapter().getCount() == 3);
		assertEquals("Slim Indigo Jeans", cellText(grid, 0, R.id.txtTitle));
		// 630000 at the rate of 14000 is a price of 45.00.
		assertEquals("IDR 630000", cellText(grid, 0, R.id.txtCaption));
		((EditText) shop.findViewById(R.id.inpQuery)).setText("zzz");
		shop.findViewById(R.id.btnSearch).performClick();
		// A word with no match empties the grid and shows the no-data label.
		Wait.until(() -> grid.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, shop.findViewById(R.id.txtNoData).getVisibility());
	}

	@Test
	public void pricesFollowTheChosenCurrency() {
		MainActivity main = main();
		GridView grid = womenPage1(shop(main));
		assertEquals("IDR 175000", cellText(grid, 0, R.id.txtCaption)); // USD 12.50 at 14000
		main.findViewById(R.id.tabPersonal).performClick();
		shown(main).getView().findViewById(R.id.btnCurrency).performClick();
		CurrencySettingAct currency = Robolectric.buildActivity(CurrencySettingAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Position 3 of the currency list is EUR.
		shadowOf((ListView) currency.findViewById(R.id.lvContent)).performItemClick(3); // EUR
		shadowOf(currency).clickMenuItem(R.id.menuSave);
		Wait.until(currency::isFinishing);
		// A delta of 0 requires the exact stored factor.
		assertEquals(0.92f, PrefUtils.getCurrFactor(main), 0f); // stored before the screen closes
		shown(main).getView().findViewById(R.id.btnCurrency).performClick(); // again, saved without a tap: EUR stays
		CurrencySettingAct again = Robolectric.buildActivity(CurrencySettingAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
		shadowOf(again).clickMenuItem(R.id.menuSave);
		Wait.until(again::isFinishing);
		assertEquals("EUR", PrefUtils.getCurrency(main));
		main.findViewById(R.id.tabShop).performClick();
		// 12.50 × 0.92 = 11.5; the grid shows the new currency once the Shop tab is shown again.
		Wait.until(() -> "EUR 11.5".equals(cellText(grid, 0, R.id.txtCaption)));
	}

	@Test
	public void detailShowsTheServersPriceAndZoomsAPicture() {
		DetailProductAct act = firstDetail(main());
		// The detail shows the same converted price as the grid cell, 12.50 at 14000.
		assertEquals("IDR 175000", ((TextView) act.findViewById(R.id.txtCaption)).getText().toString());
		assertEquals("Basic Crew Tee", ((TextView) act.findViewById(R.id.txtContent)).getText().toString());
		ListView pictures = (ListView) act.findViewById(R.id.lvContent);
		shadowOf(pictures).performItemClick(1);
		Intent zoom = shadowOf(act).getNextStartedActivity();
		// The zoom screen gets the URL of the tapped picture, item 1 in the adapter.
		assertEquals(pictures.getAdapter().getItem(1), zoom.getStringExtra("SingleImageAct.Image"));
		SingleImageAct image = Robolectric.buildActivity(SingleImageAct.class, zoom).setup().get();
		assertEquals(ImageView.ScaleType.MATRIX, ((ImageView) image.findViewById(R.id.imgContent)).getScaleType()); // PhotoView zoom
	}

	@Test
	public void tapBelowTheLastPictureOpensNothing() {
		DetailProductAct act = firstDetail(main());
		ListView pictures = (ListView) act.findViewById(R.id.lvContent);
		Wait.until(() -> {
			// Each pass scrolls one list height and idles, until position 3, the space after the
			// three pictures, is the last one visible.
			pictures.scrollListBy(pictures.getHeight()); // to the space below the three pictures
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return pictures.getLastVisiblePosition() == 3;
		});
		// Child indexes count from the first visible row, so the position is offset by it.
		View below = pictures.getChildAt(3 - pictures.getFirstVisiblePosition());
		// The tap lands at the centre of that bottom space.
		float x = below.getLeft() + below.getWidth() / 2f, y = below.getTop() + below.getHeight() / 2f;
		while (shadowOf(act).getNextStartedActivity() != null); // what the screens before started
		pictures.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// A down and an up 50 ms apart at the same point make a single tap.
		pictures.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Nothing new has been started, since the queue was drained just before the tap.
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	private static void tapChip(DetailProductAct act, String value) {
		ViewGroup content = (ViewGroup) act.findViewById(R.id.lyContent);
		// Option rows are looked up by ids that start at 273 and step by 273, until an id has no
		// view.
		for (int row = 273; content.findViewById(row) != null; row += 273) {
			ViewGroup chips = (ViewGroup) content.findViewById(row).findViewById(R.id.lyContainer);
			for (int i = 0; i < chips.getChildCount(); i++)
				if (((TextView) chips.getChildAt(i)).getText().toString().equals(value)) {
					chips.getChildAt(i).performClick();
					return;
				}
		}
		// Reached only when no chip in any row carries the value.
		fail("no option " + value);
	}

	@Test
	public void favouriteAndCartWithTheChosenOption() {
		DetailProductAct act = firstDetail(main());
		act.findViewById(R.id.btnFave).performClick();
		Wait.until(() -> "Add to fave success".equals(ShadowToast.getTextOfLatestToast()));
		act.findViewById(R.id.btnFave).performClick();
		// A second tap on fave reports the product as already favourited instead of adding it
		// again.
		Wait.until(() -> ShadowToast.getTextOfLatestToast().contains("already in your favourites"));

		ShadowToast.reset();
		act.findViewById(R.id.btnAddToCart).performClick(); // no option chosen: the spec with the options opens
		Wait.until(() -> true);
		assertEquals(View.VISIBLE, act.findViewById(R.id.lyContainer).getVisibility());
		// Opening the options shows no toast, so nothing was added to the cart yet.
		assertNull(ShadowToast.getLatestToast());
		tapChip(act, "White");
		tapChip(act, "M");
		act.findViewById(R.id.btnAddToCart).performClick();
		Wait.until(() -> "Add to cart success".equals(ShadowToast.getTextOfLatestToast()));

		final List<Product> cart = new ArrayList<>();
		CartLoader loader = new CartLoader(act);
		loader.setListener(new SimpleOnLoadListener<Product>() {
			@Override
			public void onLoadSucces(List<Product> list, Bundle extra) {
				cart.addAll(list);
			}
		});
		// The cart is read back from the backend, not from the screen.
		loader.loadCart(Integer.parseInt(PrefUtils.getIdValue(act)));
		Wait.until(() -> cart.size() == 1);
		// The cart title joins the chosen colour and size after the product name.
		assertEquals("Basic Crew Tee (White/M)", cart.get(0).getTitle());
	}
}
