/*
 * Implements every AnimatorListener callback as an empty method, so a subclass overrides only the
 * events it needs.
 */
package com.jalraro.favechic.listener;

import com.nineoldandroids.animation.Animator;

public class SimpleAnimatorListener implements Animator.AnimatorListener {

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

}
