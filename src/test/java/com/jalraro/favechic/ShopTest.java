package com.jalraro.favechic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalraro.favechic.fragment.FragmentPersonal;
import com.jalraro.favechic.fragment.ShopFragment;
import com.jalraro.favechic.fragment.dialog.CategoryDialogFragment;
import com.jalraro.favechic.profile.CurrencySettingAct;
import com.jalraro.favechic.util.PrefUtils;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(FaveTestRunner.class)
public class ShopTest {

	private static MainActivity main() {
		return Accounts.main(Accounts.register("shop" + (100000 + new Random().nextInt(900000))));
	}

	private static Fragment shown(MainActivity main) {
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
		Wait.until(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2);
		shadowOf(banners).performItemClick(0);
		Wait.until(() -> grid(shop).getAdapter().getCount() == 15);
		return grid(shop);
	}

	private static String cellText(GridView grid, int position, int id) {
		View cell = grid.getAdapter().getView(position, null, grid);
		TextView text = (TextView) cell.findViewById(id);
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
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
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void trialUserGetsOnlyTheShop() {
		GettingStartedActivity start = Robolectric.buildActivity(GettingStartedActivity.class).setup().get();
		Wait.until(() -> PrefUtils.getInitValue(start) != null);
		PrefUtils.setIsFirstInstall(start, false);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnTrial).performClick();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		assertTrue(shown(main) instanceof ShopFragment);
		main.findViewById(R.id.tabFeed).performClick();
		assertTrue(shown(main) instanceof ShopFragment);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void categoryChosenShowsItsProductsAndFaqOpens() {
		MainActivity main = main();
		View shop = shop(main);
		shadowOf(main).clickMenuItem(android.R.id.home);
		Wait.until(() -> true);
		CategoryDialogFragment dialog = (CategoryDialogFragment) main.getSupportFragmentManager().findFragmentByTag(CategoryDialogFragment.TAG);
		ViewGroup buttons = (ViewGroup) dialog.getDialog().findViewById(R.id.lyContainer);
		Wait.until(() -> dialog.getDialog().findViewById(R.id.pbLoad).getVisibility() == View.GONE);
		buttons.getChildAt(3).performClick(); // Accessories
		Wait.until(() -> true);
		// TODO pick a menu
	}
}
