/*
 * Stand-in for com.astuetz.viewpager.extensions.PagerSlidingTabStrip, the tab strip's older package
 * name: a thin subclass of the served com.astuetz.PagerSlidingTabStrip (pagerslidingtabstrip 1.0.1).
 */
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.util.AttributeSet;

public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
