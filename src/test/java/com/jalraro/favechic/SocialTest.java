/*
 * Robolectric tests of the Social tab and the friend screens it leads to. Users are created and
 * linked through the People helper, with follows, favourites and moments, before one of them logs
 * in. The tests then check counts, the friends, following and followers lists, search by name or
 * email, the Find friend options (phone, username, Facebook, suggestions), and another user's
 * profile. Several tests change a follow on the server behind a screen's back with People.post or
 * People.follow. They then check that the refused tap shows an error and leaves the follow button
 * enabled. list(), grid(), row() and position() find views and rows by fragment class or user name
 * rather than by fixed index.
 */
package com.jalraro.favechic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalraro.favechic.dao.FeedDao;
import com.jalraro.favechic.dao.MomentDao;
import com.jalraro.favechic.dao.Product;
import com.jalraro.favechic.fragment.FragmentFaveMoments;
import com.jalraro.favechic.fragment.FragmentFavorites;
import com.jalraro.favechic.fragment.SocialFragment;
import com.jalraro.favechic.friend.SuggestedFriendAct;
import com.jalraro.favechic.friend.SyncFacebookAct;
import com.jalraro.favechic.profile.UserProfileAct;
import com.jalraro.favechic.social.FragmentFollower;
import com.jalraro.favechic.social.FragmentFollowing;
import com.jalraro.favechic.social.FragmentFriends;
import com.jalraro.favechic.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(FaveTestRunner.class)
public class SocialTest {

	@Test
	public void socialCountsListsAndFollowThenUnfollowFromAList() throws Exception {
		// Three users: the logged-in user, one mutual follower and one one-way follower.
		People me = People.register("Hub"), mate = People.register("Mate"), fan = People.register("Fan");
		me.follow(mate);
		mate.follow(me);
		fan.follow(me);
		MainActivity main = me.logIn();
		main.findViewById(R.id.tabSosial).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final TextView followers = (TextView) main.findViewById(R.id.txtFollower), friends = (TextView) main.findViewById(R.id.txtFriends),
				following = (TextView) main.findViewById(R.id.txtFollowing);
		// Followers 2 (both other users), friends 1 (the mutual one only), following 1.
		Wait.until(() -> "2".equals(followers.getText().toString()) && "1".equals(friends.getText().toString())
				&& "1".equals(following.getText().toString()));

		final ListView friendList = list(main, FragmentFriends.class), followingList = list(main, FragmentFollowing.class),
				followerList = list(main, FragmentFollower.class);
		// The follower list holds both users, and its order isn't fixed.
		Wait.until(() -> friendList.getCount() == 1 && followingList.getCount() == 1 && followerList.getCount() == 2);
		assertEquals(mate.name, ((FeedDao) friendList.getItemAtPosition(0)).getName());
		assertEquals(mate.name, ((FeedDao) followingList.getItemAtPosition(0)).getName());

		// The one-way follower's row is picked by name, because that is the user not yet followed
		// back.
		final int at = ((FeedDao) followerList.getItemAtPosition(0)).getName().equals(fan.name) ? 0 : 1;
		assertFalse(((FeedDao) followerList.getItemAtPosition(at)).getFollowLiked());
		// getChildAt(at) assumes the list is scrolled to the top, so child index equals position.
		View row = followerList.getChildAt(at);
		row.findViewById(R.id.btnFollowModifier).performClick();
		// The row's item flips to followed and then back, each time after the server answers.
		Wait.until(() -> ((FeedDao) followerList.getItemAtPosition(at)).getFollowLiked());
		followerList.getChildAt(at).findViewById(R.id.btnFollowModifier).performClick();
		Wait.until(() -> !((FeedDao) followerList.getItemAtPosition(at)).getFollowLiked());

		followerList.getChildAt(at).findViewById(R.id.imgContent).performClick();
		Intent profile = shadowOf(main).getNextStartedActivity();
		assertEquals(UserProfileAct.class.getName(), profile.getComponent().getClassName());
		// The profile intent carries the tapped user's numeric id.
		assertEquals(Long.parseLong(fan.id), profile.getLongExtra("UserCons.Fid", 0));
		Avatars.reusedRowShowsItsOwnUsersAvatar(followerList);
	}

	@Test
	public void aCountArrivingBeforeTheSocialTabIsShownTouchesNoViews() {
		MainActivity main = People.register("Quick").logIn();
		main.findViewById(R.id.tabSosial).performClick(); // the tab's change is carried out on the next turn
		main.onChangeCount(1, 3, null); // a page of the Social tab counts its followers
		shadowOf(Looper.getMainLooper()).idle();
		final TextView followers = (TextView) main.findViewById(R.id.txtFollower);
		// The user has no followers, so the label still reads 0 after the early count.
		Wait.until(() -> "0".equals(followers.getText().toString()));
	}

	@Test
	public void searchByNameFindsAUserAndAnUnknownNameFindsNone() throws Exception {
		People me = People.register("Seeker"), found = People.register("Zelda");
		MainActivity main = me.logIn();
		main.findViewById(R.id.tabSosial).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(main).clickMenuItem(R.id.menuSearch);
		((EditText) main.findViewById(R.id.inpQuery)).setText(found.cid);
		main.findViewById(R.id.btnSearch).performClick();
		// The Social tab's search only starts SearchActivity; the results are loaded there.
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());

		SearchActivity act = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
		final ListView users = (ListView) act.findViewById(R.id.listUser);
		Wait.until(() -> users.getCount() == 1);
		assertEquals(found.name, ((FeedDao) users.getItemAtPosition(0)).getName());
		users.getChildAt(0).findViewById(R.id.imgContent).performClick();
		assertEquals(Long.parseLong(found.id), shadowOf(act).getNextStartedActivity().getLongExtra("UserCons.Fid", 0));

		final SearchActivity none = Robolectric.buildActivity(SearchActivity.class,
				new Intent(main, SearchActivity.class).putExtra("SearchActivity.Query", "nobody" + found.cid).putExtra("SearchActivity.Type", "name"))
				.setup().get();
		// With no match, loading ends with the no-data label shown.
		Wait.until(() -> none.findViewById(R.id.pbLoad).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, none.findViewById(R.id.txtNoData).getVisibility());

		// Two users registered with the same random name must both come back from one name search.
		String twin = "Twin" + (100000 + new java.util.Random().nextInt(900000));
		People.register(twin);
		People.register(twin);
		SearchActivity twins = Robolectric.buildActivity(SearchActivity.class,
				new Intent(main, SearchActivity.class).putExtra("SearchActivity.Query", twin).putExtra("SearchActivity.Type", "name")).setup().get();
		final ListView both = (ListView) twins.findViewById(R.id.listUser);
		Wait.until(() -> both.getCount() == 2);
		Avatars.reusedRowShowsItsOwnUsersAvatar(both);
	}

	@Test
	public void findFriendFollowsByPhoneAndUsernameAndFindsByEmail() {
		People me = People.register("Finder"), byPhone = People.register("Phoebe"), byName = People.register("Nomen"),
				byMail = People.register("Mailer");
		String phone = byPhone.phone();
		MainActivity main = me.logIn();
		findFriend(main);

		((EditText) main.findViewById(R.id.txtPhone)).setText(phone);
		main.findViewById(R.id.btnSearchPhone).performClick();
		// Toasts are counted because each lookup ends with one, and the text alone can repeat.
		Wait.until(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("Friend request sent", ShadowToast.getTextOfLatestToast());
		((EditText) main.findViewById(R.id.txtUsername)).setText(byName.cid);
		main.findViewById(R.id.btnSearchUsername).performClick();
		Wait.until(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("Friend request sent", ShadowToast.getTextOfLatestToast());
		// Both the phone and the username lookups added a follow on the server.
		assertTrue(me.following().contains(byPhone.cid) && me.following().contains(byName.cid));
		((EditText) main.findViewById(R.id.txtUsername)).setText("nobody" + byName.cid);
		main.findViewById(R.id.btnSearchUsername).performClick();
		Wait.until(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("No matched user found", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.linSearchEmail).performClick();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		search.findViewById(R.id.btnSearch).performClick();
		// An empty query is rejected before any search.
		assertEquals("Please Complete The Data!", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.inpQuery)).setText(byMail.cid + "@mail.example");
		search.findViewById(R.id.btnSearch).performClick();
		final ListView users = (ListView) search.findViewById(R.id.listUser);
		// A search by email finds the user registered under that customer id.
		Wait.until(() -> users.getCount() == 1);
		assertEquals(byMail.name, ((FeedDao) users.getItemAtPosition(0)).getName());

		shadowOf(main).clickMenuItem(android.R.id.home);
		shadowOf(Looper.getMainLooper()).idle();
		// The home button closes the Find friend screen: the pager is back and the phone field is
		// gone.
		assertTrue(main.findViewById(R.id.pager) != null && main.findViewById(R.id.txtPhone) == null);
	}

	@Test
	public void facebookFriendsWhoUseTheAppAreFoundAndFollowed() throws Exception {
		// Omar (a backend user, stubs/backend/catalog.txt) in the first batch of 29, Lena in the second; Tomas doesn't use the app
		StringBuilder friends = new StringBuilder("friends=100000000000002");
		StringBuilder names = new StringBuilder();
		// 1 leading id plus 28 generated ids fill the first batch of 29; the last two ids form the
		// second batch.
		for (int i = 0; i < 28; i++) {
			friends.append(",1999").append(i);
			names.append("friend.1999").append(i).append("=Friend ").append(i).append("\n");
		}
		Accounts.asFacebookIdentity(friends + ",100000000000003,100000000000004\n" + names + "friend.100000000000002=Omar Haddad\n"
				+ "friend.100000000000003=Lena Park\nfriend.100000000000004=Tomas\n", () -> {
			People me = People.register("Social");
			MainActivity main = me.logIn();
			findFriend(main);
			main.findViewById(R.id.linSearchFacebook).performClick();
			Intent open = shadowOf(main).getNextStartedActivity();
			// Opened from Find friend, the screen gets facebook=false; true means it was reached
			// from a first Facebook login.
			assertFalse(open.getBooleanExtra("facebook", true));

			SyncFacebookAct act = Robolectric.buildActivity(SyncFacebookAct.class, open).setup().get();
			final ListView users = (ListView) act.findViewById(R.id.listUser);
			// Only the two app users are listed out of the 31 friend ids.
			Wait.until(() -> users.getCount() == 2);
			FeedDao omar = (FeedDao) users.getItemAtPosition(omarAt(users));
			assertFalse(omar.getFollowLiked());
			// Lena followed meanwhile from another device: the server refuses the tap, her button stays usable
			int lena = 1 - omarAt(users);
			// The follow is made on the server directly, so the screen still shows it as not
			// followed.
			People.post("xmladdfollow.php", "<xml><id>" + me.id + "</id><fid>" + ((FeedDao) users.getItemAtPosition(lena)).getId() + "</fid></xml>");
			users.getChildAt(lena).findViewById(R.id.btnFollowModifier).performClick();
			Wait.until(() -> "Connection error".equals(ShadowToast.getTextOfLatestToast()));
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(followEnabled(users));
			users.getChildAt(omarAt(users)).findViewById(R.id.btnFollowModifier).performClick();
			// The follow is checked on the server by the customer id element in the following
			// list.
			Wait.until(() -> me.following().contains("<customerid>100000000000002</customerid>"));
			// both batches come back, each friend once, Omar now followed
			Wait.until(() -> users.getAdapter().getCount() == 2 && omarAt(users) >= 0 && ((FeedDao) users.getItemAtPosition(omarAt(users))).getFollowLiked());
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
			// After a further second of idle the list still holds two rows, so a reload doesn't
			// add duplicates.
			assertEquals(2, users.getAdapter().getCount());

			users.getChildAt(omarAt(users)).findViewById(R.id.imgContent).performClick();
			assertEquals(Long.parseLong(omar.getId()), shadowOf(act).getNextStartedActivity().getLongExtra("UserCons.Fid", 0));
			shadowOf(act).clickMenuItem(1); // Done
			assertTrue(act.isFinishing());

			// After a first Facebook login the same screen leads on into the app: the tutorial first
			SyncFacebookAct fromLogin = Robolectric.buildActivity(SyncFacebookAct.class,
					new Intent(main, SyncFacebookAct.class).putExtra("facebook", true)).setup().get();
			// The first-install flag sends the Done action to the tutorial rather than further
			// into the app.
			PrefUtils.setIsFirstInstall(fromLogin, true);
			shadowOf(fromLogin).clickMenuItem(1);
			assertEquals(TutorialAct.class.getName(), shadowOf(fromLogin).getNextStartedActivity().getComponent().getClassName());
		});
	}

	@Test
	public void facebookFriendsScreenSaysNoDataOnlyWhenNoFriendUsesTheApp() throws Exception {
		MainActivity main = People.register("Lonely").logIn();
		Accounts.asFacebookIdentity("friends=\n", () -> {
			SyncFacebookAct act = Robolectric.buildActivity(SyncFacebookAct.class, new Intent(main, SyncFacebookAct.class)).setup().get();
			// An empty friend list ends loading with the no-data label shown.
			Wait.until(() -> act.findViewById(R.id.pbLoad).getVisibility() == View.GONE);
			assertEquals(View.VISIBLE, act.findViewById(R.id.txtNoData).getVisibility());
		});
		// 29 friends who don't use the app in the first batch, Omar (a backend user) in the second
		StringBuilder friends = new StringBuilder("friends="), names = new StringBuilder();
		for (int i = 0; i < 29; i++) {
			friends.append("1998").append(i).append(",");
			names.append("friend.1998").append(i).append("=Friend ").append(i).append("\n");
		}
		Accounts.asFacebookIdentity(friends + "100000000000002\n" + names + "friend.100000000000002=Omar Haddad\n", () -> {
			SyncFacebookAct act = Robolectric.buildActivity(SyncFacebookAct.class, new Intent(main, SyncFacebookAct.class)).setup().get();
			final ListView users = (ListView) act.findViewById(R.id.listUser);
			Wait.until(() -> users.getCount() == 1);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
			// An empty first batch must not leave the no-data label shown once the second batch
			// lists a user.
			assertEquals(View.GONE, act.findViewById(R.id.txtNoData).getVisibility());
		});
	}

	/** The Social tab's Find friend screen. */
	private static void findFriend(MainActivity main) {
		main.findViewById(R.id.tabSosial).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(main).clickMenuItem(R.id.menuFindFriend);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns -1 when no row carries that name, which the waits above use as "not listed yet".
	 */
	private static int omarAt(ListView users) {
		for (int i = 0; i < users.getAdapter().getCount(); i++)
			if (((FeedDao) users.getItemAtPosition(i)).getName().equals("Omar Haddad")) return i;
		return -1;
	}

	@Test
	public void suggestedFriendIsFollowedAndLeavesTheSuggestions() {
		People me = People.register("Newbie"), suggested = People.register("Trendy"), other = People.register("Elsewhere");
		// The favourite gives the suggested user a product preview in their row.
		suggested.fave(1005);
		MainActivity main = me.logIn();
		findFriend(main);
		main.findViewById(R.id.linSuggestion).performClick();
		SuggestedFriendAct act = Robolectric.buildActivity(SuggestedFriendAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final ListView users = (ListView) act.findViewById(R.id.lvContent);
		Wait.until(() -> position(users, suggested) >= 0 && position(users, other) >= 0);
		// followed meanwhile from another device: the server refuses the tap, the button stays usable
		me.follow(other);
		row(users, other).findViewById(R.id.btnFollowModifier).performClick();
		Wait.until(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("Connection error", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(followEnabled(users));

		View row = row(users, suggested);
		((ViewGroup) row.findViewById(R.id.lyContainer)).getChildAt(0).performClick();
		assertEquals(1005, shadowOf(act).getNextStartedActivity().getLongExtra("ItemNo", 0));
		row.findViewById(R.id.btnFollowModifier).performClick();
		// Following a suggested user removes them from the list.
		Wait.until(() -> position(users, suggested) < 0);
		assertTrue(me.following().contains(suggested.cid));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(followEnabled(users));
	}

	/** The row showing a user, scrolled into view. */
	private static View row(ListView users, People who) {
		// setSelection scrolls the row into view. After idling, the position is found again and
		// offset by the first visible position, giving the child index.
		users.setSelection(position(users, who));
		shadowOf(Looper.getMainLooper()).idle();
		return users.getChildAt(position(users, who) - users.getFirstVisiblePosition());
	}

	/** Whether every shown row's follow button can be tapped. */
	private static boolean followEnabled(ListView users) {
		// Only rows currently laid out are checked.
		for (int i = 0; i < users.getChildCount(); i++)
			if (!users.getChildAt(i).findViewById(R.id.btnFollowModifier).isEnabled()) return false;
		return true;
	}

	@Test
	public void profileShowsCountsFavouritesAndMomentsAndFollows() {
		People me = People.register("Visitor"), star = People.register("Star"), fan = People.register("Fan");
		// Star has one favourite and one moment. Fan and the visitor follow star, and star follows
		// fan, so star shows 2 followers and 1 following.
		star.fave(1007);
		star.moment("Studio");
		star.follow(fan);
		fan.follow(star);
		me.follow(star);
		MainActivity main = me.logIn();
		main.findViewById(R.id.tabSosial).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView followingList = list(main, FragmentFollowing.class);
		Wait.until(() -> followingList.getCount() == 1);
		followingList.getChildAt(0).findViewById(R.id.imgContent).performClick();
		final UserProfileAct act = Robolectric.buildActivity(UserProfileAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(star.name, ((TextView) act.findViewById(R.id.tvName)).getText().toString());
		final TextView followers = (TextView) act.findViewById(R.id.txtFollower), following = (TextView) act.findViewById(R.id.txtFollowing);
		final View follow = act.findViewById(R.id.btnFollowModifier);
		Wait.until(() -> "2".equals(followers.getText().toString()) && "1".equals(following.getText().toString())
				&& Boolean.TRUE.equals(follow.getTag()));
		Wait.until(() -> grid(act, FragmentFavorites.class).getCount() == 1 && grid(act, FragmentFaveMoments.class).getCount() == 1);
		assertEquals(1007L, (long) ((Product) grid(act, FragmentFavorites.class).getItemAtPosition(0)).getItemNo());
		assertEquals("Studio", ((MomentDao) grid(act, FragmentFaveMoments.class).getItemAtPosition(0)).getDescription());

		// Each tap toggles the follow and shows a toast naming the result.
		follow.performClick();
		Wait.until(() -> Boolean.FALSE.equals(follow.getTag()));
		assertEquals("Removed", ShadowToast.getTextOfLatestToast());
		follow.performClick();
		Wait.until(() -> Boolean.TRUE.equals(follow.getTag()));
		assertEquals("Followed", ShadowToast.getTextOfLatestToast());

		People.post("xmlremovefollow.php", "<xml><id>" + me.id + "</id><fid>" + star.id + "</fid></xml>"); // unfollowed on another phone
		follow.performClick();
		// When the server no longer has the follow, the tap reports that the user isn't followed
		// and leaves the button enabled.
		Wait.until(() -> ShadowToast.getTextOfLatestToast().startsWith("You don't follow"));
		assertTrue(follow.isEnabled());
	}

	private static GridView grid(UserProfileAct act, Class<? extends Fragment> page) {
		// Searches the profile's fragments for the page of that class; both pages use the same
		// grid id.
		for (Fragment f : act.getSupportFragmentManager().getFragments())
			if (page.isInstance(f)) return (GridView) f.getView().findViewById(R.id.gridFavorites);
		throw new AssertionError("no " + page.getSimpleName());
	}

	private static int position(ListView users, People who) {
		for (int i = 0; i < users.getCount(); i++)
			if (who.name.equals(((FeedDao) users.getItemAtPosition(i)).getName())) return i;
		return -1;
	}

	/** The list of one page of the Social pager. */
	private static ListView list(MainActivity main, Class<? extends Fragment> page) {
		// The Social pager's pages are children of SocialFragment, so its child fragment manager
		// is searched.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof SocialFragment)
				for (Fragment p : f.getChildFragmentManager().getFragments())
					if (page.isInstance(p)) return (ListView) p.getView().findViewById(R.id.lvContent);
		throw new AssertionError("no " + page.getSimpleName());
	}
}
