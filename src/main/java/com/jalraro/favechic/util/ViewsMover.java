/*
 * Plays a staggered intro on a group's children: each child grows from 20% scale to full size
 * while spinning.
 */
package com.jalraro.favechic.util;

import android.view.View;
import android.view.ViewGroup;

import com.jalraro.favechic.listener.SimpleAnimatorListener;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class ViewsMover {

	public static void animateGroup(ViewGroup viewGroup) {
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			final View view = viewGroup.getChildAt(i);
			ViewHelper.setScaleX(view, 0.2f);
			ViewHelper.setScaleY(view, 0.2f);
			// Rotates to 720 degrees, two full turns from zero. The start delay grows by 150 ms
			// per index, so the third child (i = 2) starts after 300 ms.
			ViewPropertyAnimator.animate(view).rotation(720).scaleX(1)
					.scaleY(1).setStartDelay(i * 150)
					.setListener(new SimpleAnimatorListener() {

						@Override
						public void onAnimationEnd(Animator animation) {
							// Drops the listener when the animation ends, so later animations on
							// the same view do not call back into this one.
							ViewPropertyAnimator.animate(view).setListener(null);
						}
					});
		}
	}

}
