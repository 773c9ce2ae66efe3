/*
 * onMeasure measures each child against the parent's width with unlimited height. It then runs
 * place without laying anything out, to get the size it needs. onLayout runs the same place with
 * the real width and positions the children. Because both use one walk, the measured size and the
 * final positions agree.
 */
package com.jalraro.favechic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps to a new line when the next child does not fit.
 */
public class FlowLayout extends ViewGroup {

	private final int mSpacing;

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Leaves 8 dp between children and between lines, for example 16 px at density 2.
		mSpacing = (int) (8 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children may be as tall as they like. Only their width is bounded by the parent.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			measureChild(getChildAt(i), widthMeasureSpec, unspecified);
		}
		// Without a width limit, every child goes on one line.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec);
		int[] size = place(maxWidth, false);
		// resolveSize lets an exact or at-most parent spec cap the size this layout wants.
		setMeasuredDimension(resolveSize(size[0], widthMeasureSpec),
				resolveSize(size[1], heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Takes the width from the final bounds, so wrapping follows the width actually given.
		place(r - l, true);
	}

	/** Walks the children line by line; returns the used width and height. */
	private int[] place(int maxWidth, boolean layout) {
		int right = maxWidth - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		int width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Wraps only when the line already holds a child, so a child wider than the line still
			// sits on a line alone. With right at 300, x at 208 and w at 100, 308 exceeds 300 and
			// the child moves down.
			if (x > getPaddingLeft() && x + w > right) {
				x = getPaddingLeft();
				y += lineHeight + mSpacing;
				lineHeight = 0;
			}
			if (layout)
				child.layout(x, y, x + w, y + h);
			// Tracks the farthest right edge. GONE children take no room at all.
			width = Math.max(width, x + w);
			x += w + mSpacing;
			lineHeight = Math.max(lineHeight, h);
		}
		// Trailing spacing is not counted. Width is the farthest edge plus right padding, and
		// height is the last line's top plus its tallest child plus bottom padding.
		return new int[] { width + getPaddingRight(),
				y + lineHeight + getPaddingBottom() };
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// Children without params get wrap_content in both directions.
		return new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}

}
