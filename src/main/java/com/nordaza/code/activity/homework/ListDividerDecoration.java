/*
 * Item decoration for a RecyclerView that insets every item by the same margin above and below,
 * taken from a dimension resource. It also offers helpers that paint the theme's list divider
 * below or to the right of each visible child. One constructor loads the margin; the other loads
 * the divider and the orientation.
 */
package com.nordaza.code.activity.homework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nordaza.ktslib.R;

public class ListDividerDecoration extends RecyclerView.ItemDecoration{
	private Context mContext = null;
	private int margin = 0;
	public static final int VERTICAL = OrientationHelper.VERTICAL;
	public static final int HORIZONTAL  = OrientationHelper.HORIZONTAL;

	private Drawable mDivider;

	private int orientation;

	/**
	 * Resolves android:listDivider from the context's theme; index 0 of the TypedArray matches
	 * this single entry.
	 */
	private static final int[] ATTRS = new int[] { android.R.attr.listDivider };

	public ListDividerDecoration(Context context) {
		super();
		mContext = context;
		margin = context.getResources().getDimensionPixelSize(R.dimen.titlebar_margin_l_r);
	}

	/**
	 * Default divider will be used
	 */
	public ListDividerDecoration(Context context, int orientation) {
		final TypedArray a = context.obtainStyledAttributes(ATTRS);
		mDivider = a.getDrawable(0);
		a.recycle();
		setOrientation(orientation);
	}

	public void setOrientation(int orientation) {
		// Only the two constants are accepted; any other value throws before the field changes.
		if (orientation != HORIZONTAL && orientation != VERTICAL) {
			throw new IllegalArgumentException("invalid orientation");
		}
		this.orientation = orientation;
	}
	
	@Override
	public void onDraw(Canvas c, RecyclerView parent) {
		super.onDraw(c, parent);
	}

	public void drawVertical(Canvas canvas, RecyclerView parent) {
		final int left = parent.getPaddingLeft();
		final int right = parent.getWidth() - parent.getPaddingRight();

		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			new RecyclerView(parent.getContext());
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// The divider starts below the child's bottom margin and spans the padded width. A
			// child ending at 200 with margin 8 and a 2-pixel divider gets 208 to 210.
			final int top = child.getBottom() + params.bottomMargin;
			final int bottom = top + mDivider.getIntrinsicHeight();

			mDivider.setBounds(left, top, right, bottom);
			mDivider.draw(canvas);
		}
	}

	public void drawHorizontal(Canvas canvas, RecyclerView parent) {
		final int top = parent.getPaddingTop();
		final int bottom = parent.getHeight() - parent.getPaddingBottom();

		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// Mirrors drawVertical, placing the divider just right of each child and spanning the
			// padded height.
			final int left = child.getRight() + params.rightMargin;
			final int right = left + mDivider.getIntrinsicHeight();

			mDivider.setBounds(left, top, right, bottom);
			mDivider.draw(canvas);
		}
	}
	
	@Override
	public void getItemOffsets(Rect outRect, int itemPosition,
			RecyclerView parent) {
		super.getItemOffsets(outRect, itemPosition, parent);
			// Both top and bottom get the margin, so two neighbouring items are 2 × margin apart;
			// with a margin of 16 that is 32 pixels.
			outRect.set(0, margin, 0, margin);
	}
}
