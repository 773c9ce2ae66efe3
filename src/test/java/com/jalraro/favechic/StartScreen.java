/*
 * Drives the first screen under Robolectric with native graphics. The activity goes through its
 * full setup lifecycle, then the main looper is idled until an init value is stored. Only after
 * that wait is the decor view's tree printed depth-first and drawn into a bitmap, so both capture
 * the screen once that value exists.
 */
package com.jalraro.favechic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalraro.favechic.util.PrefUtils;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (start.sh), not a test: opens the launcher as the device would, prints the
 * first screen's visible texts and writes target/start-screen.png.
 */
@RunWith(FaveTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

	@Test
	public void start() throws Exception {
		final GettingStartedActivity act = Robolectric.buildActivity(GettingStartedActivity.class).setup().get();
		// Wait.until idles the main looper between checks so queued callbacks run, and throws
		// AssertionError after about 15 seconds.
		Wait.until(() -> PrefUtils.getInitValue(act) != null);
		View root = act.getWindow().getDecorView();
		System.out.println("== " + act.getClass().getSimpleName() + " ==");
		print(root);
		// Sized from the laid-out decor view; a zero width or height would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screen written to target/start-screen.png ==");
	}

	private static void print(View view) {
		// Returning here prunes the whole subtree, so children of an invisible or gone parent are
		// never printed.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
