package com.jalraro.favechic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalraro.favechic.dao.FeedDao;
import com.jalraro.favechic.fragment.SocialFragment;
import com.jalraro.favechic.profile.UserProfileAct;
import com.jalraro.favechic.social.FragmentFollower;
import com.jalraro.favechic.social.FragmentFollowing;
import com.jalraro.favechic.social.FragmentFriends;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FaveTestRunner.class)
public class SocialTest {

	@Test
	public void socialCountsListsAndFollowThenUnfollowFromAList() {
		People me = People.register("Hub"), mate = People.register("Mate"), fan = People.register("Fan");
		me.follow(mate);
		mate.follow(me);
		fan.follow(me);
		MainActivity main = me.logIn();
		main.findViewById(R.id.tabSosial).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final TextView followers = (TextView) main.findViewById(R.id.txtFollower), friends = (TextView) main.findViewById(R.id.txtFriends),
				following = (TextView) main.findViewById(R.id.txtFollowing);
		Wait.until(() -> "2".equals(followers.getText().toString()) && "1".equals(friends.getText().toString())
				&& "1".equals(following.getText().toString()));
		assertEquals("FOLLOWING", ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getPageTitle(1));

		final ListView friendList = list(main, FragmentFriends.class), followingList = list(main, FragmentFollowing.class),
				followerList = list(main, FragmentFollower.class);
		Wait.until(() -> friendList.getCount() == 1 && followingList.getCount() == 1 && followerList.getCount() == 2);
		assertEquals(mate.name, ((FeedDao) friendList.getItemAtPosition(0)).getName());
		assertEquals(mate.name, ((FeedDao) followingList.getItemAtPosition(0)).getName());

		final int at = ((FeedDao) followerList.getItemAtPosition(0)).getName().equals(fan.name) ? 0 : 1;
		assertFalse(((FeedDao) followerList.getItemAtPosition(at)).getFollowLiked());
		View row = followerList.getChildAt(at);
		row.findViewById(R.id.btnFollowModifier).performClick();
		Wait.until(() -> ((FeedDao) followerList.getItemAtPosition(at)).getFollowLiked());
		followerList.getChildAt(at).findViewById(R.id.btnFollowModifier).performClick();
		Wait.until(() -> !((FeedDao) followerList.getItemAtPosition(at)).getFollowLiked());

		followerList.getChildAt(at).findViewById(R.id.imgContent).performClick();
		Intent profile = shadowOf(main).getNextStartedActivity();
		assertEquals(UserProfileAct.class.getName(), profile.getComponent().getClassName());
		assertEquals(Long.parseLong(fan.id), profile.getLongExtra("UserCons.Fid", 0));
	}

	/** The list of one page of the Social pager. */
	private static ListView list(MainActivity main, Class<? extends Fragment> page) {
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof SocialFragment)
				for (Fragment p : f.getChildFragmentManager().getFragments())
					if (page.isInstance(p)) return (ListView) p.getView().findViewById(R.id.lvContent);
		throw new AssertionError("no " + page.getSimpleName());
	}
}
