/*
 * Exercises the social feed end to end under Robolectric: each test makes users and their
 * favourites, views, follows and moments straight on the backend through People, then logs the app
 * in as one user and reads the feed list on MainActivity. Loads are asynchronous, so every check
 * on list contents first waits with Wait.until. Taps are verified through the intents they start,
 * read with getNextStartedActivity, which takes the next recorded intent off the queue, so a test
 * has to read them in the order the taps happened. The two static helpers find the feed list and
 * the nested FAVE MOMENTS grid.
 */
package com.jalraro.favechic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalraro.favechic.dao.FeedMomentDao;
import com.jalraro.favechic.dao.ImageMoment;
import com.jalraro.favechic.fragment.FragmentFaveMoments;
import com.jalraro.favechic.profile.DetailMomentAct;
import com.jalraro.favechic.profile.UserProfileAct;
import com.jalraro.favechic.shop.SingleImageAct;
import com.jalraro.favechic.shop.DetailProductAct;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(FaveTestRunner.class)
public class FeedTest {

	/** The feed's list once it shows this many rows, and its footer. */
	private static ListView feed(MainActivity main, int rows) {
		final ListView list = (ListView) main.findViewById(R.id.lvContent);
		// The adapter counts the footer as a row, so for two feed rows this waits for a count of
		// 3.
		Wait.until(() -> list.getAdapter().getCount() == rows + 1);
		return list;
	}

	@Test
	public void feedListsAFriendsFavouritesPagesOnAndRefreshes() {
		People me = People.register("Feeder"), friend = People.register("Faver");
		// Eleven favourites, 1001 to 1011, are one more than the first page holds, so the second
		// page has exactly one row.
		for (long no = 1001; no <= 1011; no++) friend.fave(no);
		me.follow(friend);
		MainActivity main = me.logIn();
		final ListView list = (ListView) main.findViewById(R.id.lvContent);
		// Waiting for more than the footer alone, then asserting exactly 11, means the whole first
		// page must arrive in one load.
		Wait.until(() -> list.getAdapter().getCount() > 1);
		assertEquals(10 + 1, list.getAdapter().getCount()); // page 1 of 2, and the footer
		View row = list.getChildAt(0);
		assertEquals(friend.name, ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals(main.getString(R.string.has_new_favourite_item), ((TextView) row.findViewById(R.id.txtContent)).getText().toString());

		row.findViewById(R.id.imgContent).performClick();
		Intent profile = shadowOf(main).getNextStartedActivity();
		assertEquals(UserProfileAct.class.getName(), profile.getComponent().getClassName());
		assertEquals(Long.parseLong(friend.id), profile.getLongExtra("UserCons.Fid", 0));
		((ViewGroup) row.findViewById(R.id.lyContainer)).getChildAt(0).performClick();
		Intent product = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailProductAct.class.getName(), product.getComponent().getClassName());
		assertEquals(1011, product.getLongExtra("ItemNo", 0));

		// Selecting position 10, the footer, is what asks for page 2; its one row makes the count
		// 12.
		list.setSelection(10);
		Wait.until(() -> list.getAdapter().getCount() == 11 + 1);

		friend.fave(1020);
		shadowOf(main).clickMenuItem(R.id.btnRefresh);
		// Refresh drops back to page 1, so the count returns to 10 plus the footer even though 12
		// items are now faved.
		Wait.until(() -> list.getAdapter().getCount() == 10 + 1);
		list.setSelection(0);
		// Scrolling to the top and idling the main looper lays row 0 out again before its child is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		((ViewGroup) list.getChildAt(0).findViewById(R.id.lyContainer)).getChildAt(0).performClick();
		assertEquals(1020, shadowOf(main).getNextStartedActivity().getLongExtra("ItemNo", 0));
	}

	@Test
	public void friendsRecentViewsShowInTimeOrderWithTheirThumbnails() throws Exception {
		People me = People.register("Watcher"), friend = People.register("Browser");
		friend.fave(1001);
		// The pause gives the favourite an earlier time than both views, so the views row sorts
		// first.
		Thread.sleep(20);
		friend.view(1002);
		friend.view(1003);
		me.follow(friend);
		MainActivity main = me.logIn();
		// Two rows: both views grouped in one row, the favourite in the other.
		final ListView list = feed(main, 2);
		View row = list.getChildAt(0);
		assertEquals(main.getString(R.string.has_recently_viewed), ((TextView) row.findViewById(R.id.txtContent)).getText().toString());
		ViewGroup thumbnails = (ViewGroup) row.findViewById(R.id.lyContainer);
		assertEquals(2, thumbnails.getChildCount());
		thumbnails.getChildAt(0).performClick();
		// 1003 was viewed last and its thumbnail comes first.
		assertEquals(1003, shadowOf(main).getNextStartedActivity().getLongExtra("ItemNo", 0));
		assertEquals(main.getString(R.string.has_new_favourite_item),
				((TextView) list.getChildAt(1).findViewById(R.id.txtContent)).getText().toString());
	}

	@Test
	public void aReusedFeedRowShowsItsOwnUsersAvatar() throws Exception {
		People me = People.register("Scroller"), one = People.register("Ann"), two = People.register("Ben");
		one.fave(1001);
		two.fave(1002);
		me.follow(one);
		me.follow(two);
		MainActivity main = me.logIn();
		final ListView list = feed(main, 2);
		Avatars.reusedRowShowsItsOwnUsersAvatar(list);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void momentNeedsAPictureThenUploadsAndShowsInFaveMomentsAndFeed() throws Exception {
		People me = People.register("Mover");
		MainActivity main = me.logIn();
		// The tab switch commits a fragment transaction; idling the looper lets it run before the
		// form fields are looked up.
		main.findViewById(R.id.tabMoment).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) main.findViewById(R.id.inpDescription)).setText("Sunday market");
		main.findViewById(R.id.btnUpload).performClick();
		// With a description but no picture, upload is refused.
		assertEquals("Please Complete The Data!", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.btnAddPhoto).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Choose from Gallery
		File picture = File.createTempFile("moment", ".png");
		Files.write(picture.toPath(), People.PICTURE);
		// The PNG written to a temp file is handed back, as the gallery's answer, to the very
		// intent the activity started for a result.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		main.findViewById(R.id.btnUpload).performClick();
		Wait.until(() -> "Upload moment success".equals(ShadowToast.getTextOfLatestToast()));

		// The grid exists only once the fragment's view is created, so the null check must come
		// before the count.
		Wait.until(() -> faveMoments(main) != null && faveMoments(main).getAdapter().getCount() == 1);
		main.findViewById(R.id.tabFeed).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = feed(main, 1);
		FeedMomentDao feed = (FeedMomentDao) list.getAdapter().getItem(0);
		assertEquals("Sunday market", feed.getMoment().getDescription());
		// The feed's copy of the moment carries the stored picture's URL from the backend's upload
		// folder, not the local file.
		assertTrue(feed.getMoment().getImageMoments()[0].getUrl().startsWith("http://media.shop.example/media/uploads/"));
	}

	@Test
	public void friendsMomentOpensWithItsPictureAndDescriptionAndCanBeReported() {
		People me = People.register("Viewer"), friend = People.register("Poster");
		friend.moment("Rainy day look");
		me.follow(friend);
		MainActivity main = me.logIn();
		final ListView list = feed(main, 1);
		View row = list.getChildAt(0);
		assertEquals(main.getString(R.string.has_new_moments), ((TextView) row.findViewById(R.id.txtContent)).getText().toString());
		((ViewGroup) row.findViewById(R.id.lyContainer)).getChildAt(0).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailMomentAct.class.getName(), open.getComponent().getClassName());

		// Robolectric only records started activities, so the detail screen is built here from the
		// captured intent.
		DetailMomentAct moment = Robolectric.buildActivity(DetailMomentAct.class, open).setup().get();
		assertEquals("Rainy day look", ((TextView) moment.findViewById(R.id.txtContent)).getText().toString());
		ListView pictures = (ListView) moment.findViewById(R.id.lvContent);
		String url = ((ImageMoment) pictures.getAdapter().getItem(0)).getUrl();
		assertTrue(url.startsWith("http://media.shop.example/media/uploads/"));
		// One picture gives one thumbnail.
		assertEquals(1, ((ListView) moment.findViewById(R.id.lvThumbnail)).getAdapter().getCount());
		// Tapping the first picture must pass its URL unchanged to SingleImageAct.
		pictures.performItemClick(pictures.getChildAt(0), 0, 0);
		Intent single = shadowOf(moment).getNextStartedActivity();
		assertEquals(SingleImageAct.class.getName(), single.getComponent().getClassName());
		assertEquals(url, single.getStringExtra("SingleImageAct.Image"));

		moment.findViewById(R.id.btnReport).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // spam or a scam
		Wait.until(() -> "Photo reported".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The grid of the FAVE MOMENTS page under Personal, wherever its fragment manager keeps it. */
	private static GridView faveMoments(MainActivity main) {
		// Copied into a growable list: child fragments are appended while it is walked, breadth
		// first, and the index loop picks them up where a for-each would throw
		// ConcurrentModificationException.
		List<Fragment> all = new ArrayList<>(main.getSupportFragmentManager().getFragments());
		for (int i = 0; i < all.size(); i++) {
			Fragment f = all.get(i);
			// The fragment manager's list can hold null entries, hence the null check before
			// looking into child managers.
			if (f instanceof FragmentFaveMoments && f.getView() != null) return (GridView) f.getView().findViewById(R.id.gridFavorites);
			if (f != null && f.isAdded() && f.getChildFragmentManager().getFragments() != null) all.addAll(f.getChildFragmentManager().getFragments());
		}
		// Null until the fragment and its view exist; callers poll until it is not.
		return null;
	}
}
