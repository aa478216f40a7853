/*
 * Draws the theme's list divider between RecyclerView children and reserves room for it through
 * item offsets. The orientation, checked in setOrientation, picks the layout: VERTICAL puts a
 * divider under each item, HORIZONTAL puts one to the right of each, and GRID does both but leaves
 * out the right side of the last column. onDraw and getItemOffsets read the same divider's
 * intrinsic size, so the drawn line fits the gap.
 */
package com.torvovex.helper.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerDecoration extends RecyclerView.ItemDecoration {

	/**
	 * Resolved against the context's theme; the constructor reads index 0 as the divider drawable.
	 */
	private static final int[] ATTRS = new int[] { android.R.attr.listDivider };

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;
	public static final int GRID = 101;

	private Drawable divider;
	private int orientation;

	public DividerDecoration(Context context, int orientation) {
		final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
		divider = styledAttributes.getDrawable(0);
		// The TypedArray goes back to the pool after the drawable is read and must not be used
		// after this.
		styledAttributes.recycle();
		setOrientation(orientation);
	}

	public void setOrientation(int orientation) {
		// Any other value throws, so orientation always holds one of the three constants.
		if (orientation != HORIZONTAL && orientation != VERTICAL && orientation != GRID) {
			throw new IllegalArgumentException("invalid orientation");
		}
		this.orientation = orientation;
	}

	public void setDivider(Drawable divider) {
		this.divider = divider;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent) {
		if (orientation == VERTICAL) {
			drawVertical(c, parent);
		} else if (orientation == HORIZONTAL) {
			drawHorizontal(c, parent);
		} else {
			drawVertical(c, parent);
			drawHorizontal(c, parent);
		}
	}

	public void drawVertical(Canvas c, RecyclerView parent) {
		final int left = parent.getPaddingLeft();
		// The divider spans the parent's width inside its left and right padding.
		final int right = parent.getWidth() - parent.getPaddingRight();

		final int childCount = parent.getChildCount();
		// Stops before the last attached child, so no divider is drawn after the last visible row.
		for (int i = 0; i < childCount - 1; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
					.getLayoutParams();
			final int top = child.getBottom() + params.bottomMargin;
			// Example: a child whose bottom is 200 with a bottomMargin of 8 and a 2-pixel-high
			// divider gets a line from y 208 to 210.
			final int bottom = top + divider.getIntrinsicHeight();

			divider.setBounds(left, top, right, bottom);
			divider.draw(c);
		}
	}

	public void drawHorizontal(Canvas c, RecyclerView parent) {
		final int top = parent.getPaddingTop();
		final int bottom = parent.getHeight() - parent.getPaddingBottom();

		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount - 1; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
					.getLayoutParams();
			final int left = child.getRight() + params.rightMargin;
			// Same as drawVertical along the other axis: the line starts past the child's right
			// margin and is the divider's intrinsic width wide.
			final int right = left + divider.getIntrinsicWidth();

			divider.setBounds(left, top, right, bottom);
			divider.draw(c);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
		if (orientation == VERTICAL) {
			outRect.set(0, 0, 0, divider.getIntrinsicHeight());
		} else if (orientation == HORIZONTAL) {
			outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
		} else {
			if (orientation == GRID) {
				// GRID requires a GridLayoutManager; any other layout manager makes this cast
				// throw ClassCastException.
				GridLayoutManager manager = (GridLayoutManager) parent
						.getLayoutManager();
				int spanCount = manager.getSpanCount();
				// The last item of each grid row gets no right-hand divider.
				if (orientation == GRID && (itemPosition + 1) % spanCount == 0) {
					// With spanCount 3, positions 2, 5 and 8 satisfy (itemPosition + 1) % 3 == 0,
					// so they get only bottom space.
					outRect.set(0, 0, 0, divider.getIntrinsicHeight());
					return;
				}
			}
			// Both the right and the bottom inset take the divider's intrinsic height.
			outRect.set(0, 0, divider.getIntrinsicHeight(),
					divider.getIntrinsicHeight());
		}
	}
}
