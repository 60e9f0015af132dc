/*
 * Item decoration that draws the theme's list divider after every item of a RecyclerView laid out
 * by a LinearLayoutManager. getItemOffsets reserves room after each item, below it in a vertical
 * list or to its right in a horizontal one, and onDraw paints the divider into that room.
 * Orientation is read from the layout manager on every pass, so changing it needs no change here.
 */
package com.nordaza.code.activity.homework.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    public static final int HORIZONTAL = LinearLayoutManager.HORIZONTAL;

    public static final int VERTICAL = LinearLayoutManager.VERTICAL;

    private Drawable mDivider;

    public DividerDecoration(Context context) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    /**
     * Any other layout manager fails the cast, which is rethrown as an IllegalStateException with
     * the cast error as its cause.
     */
    private int getOrientation(RecyclerView parent) {
        LinearLayoutManager layoutManager;
        try {
            layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        } catch (ClassCastException e) {
            throw new IllegalStateException("DividerDecoration can only be used with a LinearLayoutManager.", e);
        }
        return layoutManager.getOrientation();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (getOrientation(parent) == VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }

    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Each divider starts below the child and is clamped to the padded area. With padding
            // leaving 10 to 990, a child ending at 985 and a 10-pixel divider gets 985 to 990, so
            // the divider is cut to 5 pixels.
            final int topTemp = Math.max(top, child.getBottom() + params.bottomMargin);
            final int topTemp2 = Math.min(bottom, topTemp + mDivider.getIntrinsicHeight());

            mDivider.setBounds(left, topTemp, right, topTemp2);
            mDivider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Uses the same clamping as drawVertical, across the padded width.
            final int leftTemp = Math.max(left, child.getRight() + params.rightMargin);
            final int leftTemp2 = Math.min(right, leftTemp + mDivider.getIntrinsicHeight());

            mDivider.setBounds(leftTemp, top, leftTemp2, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
		if (getOrientation(parent) == VERTICAL) {
			// Every item, the last one included, gets this space: vertical lists reserve the
			// divider's height below each item, and horizontal lists reserve its width to the
			// right.
			outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
		} else {
			outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
		}
    }
}
