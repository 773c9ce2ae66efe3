package com.jalraro.favechic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.jalraro.favechic.dao.FeedDao;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

/** Avatars of the user lists (feed, social, search), whose rows the list reuses as it scrolls. */
public class Avatars {

	/**
	 * A row showing the second user is reused for the first one and back again, as a fast scroll does, while the
	 * first user's avatar still loads: the row ends with the second user's avatar.
	 */
	public static void reusedRowShowsItsOwnUsersAvatar(AdapterView<?> list) throws InterruptedException {
		final MemoryCacheAware<String, Bitmap> cache = ImageLoader.getInstance().getMemoryCache();
		final String first = ((FeedDao) list.getItemAtPosition(0)).getFace(), second = ((FeedDao) list.getItemAtPosition(1)).getFace();
		View row = list.getAdapter().getView(1, null, list);
		Wait.until(() -> !MemoryCacheUtil.findCachedBitmapsForImageUri(second, cache).isEmpty());
		MemoryCacheUtil.removeFromCache(first, cache); // the first avatar loads again, in the background
		list.getAdapter().getView(0, row, list);
		list.getAdapter().getView(1, row, list);
		final long end = System.currentTimeMillis() + 3000;
		Wait.until(() -> System.currentTimeMillis() > end || !MemoryCacheUtil.findCachedBitmapsForImageUri(first, cache).isEmpty());
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap shown = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.imgContent)).getDrawable()).getBitmap();
		assertTrue(MemoryCacheUtil.findCachedBitmapsForImageUri(second, cache).contains(shown));
	}
}
