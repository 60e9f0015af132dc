/*
 * Draws a theme list-divider drawable below and to the right of each visible RecyclerView child,
 * and reserves matching space in each item's offsets. The constructor reads the drawable once.
 * onDraw paints a horizontal strip under every attached child and then a vertical strip at its
 * right edge. getItemOffsets looks up the grid span count and whether the item sits in the last
 * span. When skipFirstItem is set, it first treats adapter position 0 as a header.
 */
package com.nordaza.code.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * A single-attribute array, so the theme's list divider comes back at index 0 of the
     * TypedArray.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable divider;
    /**
     * When true, adapter position 0 gets only a bottom inset, and every later position is shifted
     * down by one before the span test.
     */
    private boolean skipFirstItem;

    public DividerItemDecoration(Context context) {
        // The TypedArray has to be recycled once the drawable is read, which is why the drawable
        // is taken into a field first.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
    }

    public DividerItemDecoration(Context context, boolean skipFirstItem) {
        this(context);
        this.skipFirstItem = skipFirstItem;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // The horizontal pass runs before the vertical pass. Because this is onDraw rather than
        // onDrawOver, both are painted beneath the item views.
        drawHorizontalDividers(canvas, parent);
        drawVerticalDividers(canvas, parent);
    }

    /**
     * Returns the span count for grid and staggered-grid managers, and -1 for any other layout
     * manager, such as a linear one.
     */
    private int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {

            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager)
                    .getSpanCount();
        }
        return spanCount;
    }

    public void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip starts at the outer edge of the left margin. It reaches past the right
            // margin by the divider width, so it also fills the corner under the vertical strip.
            // Example: left 0, right 100, no margins, a 2x2 divider gives bounds (0, bottom, 102,
            // bottom+2).
            final int left = child.getLeft() - params.leftMargin;
            final int right = child.getRight() + params.rightMargin
                    + divider.getIntrinsicWidth();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    public void drawVerticalDividers(Canvas canvas, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The vertical strip spans the child's full height including its top and bottom
            // margins. It starts at the outer edge of the right margin and is the divider's
            // intrinsic width wide. Only attached children are visited, so off-screen items get no
            // strip.
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    // Whether the item at adapterPos sits in the last span of the layout
    private boolean isLastSpanItem(RecyclerView parent, int adapterPos,
                                   int spanCount, int childCount) {
        boolean istLastSpanItem = false;

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            // Positions count from 0. With spanCount 3, positions 2, 5 and 8 satisfy (pos + 1) % 3
            // == 0 and so end their row.
            if ((adapterPos + 1) % spanCount == 0) {
                istLastSpanItem = true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((adapterPos + 1) % spanCount == 0) {
                    istLastSpanItem = true;
                }
            } else {
                // For a horizontal staggered grid, the item count is rounded down to a multiple of
                // spanCount, and positions at or past that count are treated as the final span.
                // Example: 10 items and span 3 give 9, so only position 9 matches. With 9 items,
                // no position matches.
                childCount = childCount - childCount % spanCount;
                if (adapterPos >= childCount)
                    istLastSpanItem = true;
            }
        }

        return istLastSpanItem;

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        // RecyclerView returns NO_POSITION (-1) for a view whose adapter position is unknown. That
        // value is used unchanged below.
        int adapterPos = parent.getChildAdapterPosition(view);
        int spanCount = getSpanCount(parent);

        // The adapter must be set on the parent by the time offsets are requested. Its item count
        // goes into isLastSpanItem's childCount parameter.
        int adapterCount = parent.getAdapter().getItemCount();
        if (skipFirstItem) {
            // The header item gets no side insets, only room for one horizontal strip below it.
            if (adapterPos == 0) {
                outRect.set(0, 0, 0, divider.getIntrinsicHeight());
                return;
            }
            // After the shift, the first item after the header counts as position 0 in the span
            // math.
            adapterPos = adapterPos - 1;
        }
        // The item gets a right inset of the divider width and a bottom inset of its height, which
        // leaves room for the strips onDraw paints.
        if (isLastSpanItem(parent, adapterPos, spanCount, adapterCount)) {
            outRect.set(0, 0, divider.getIntrinsicWidth(),
                    divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(),
                    divider.getIntrinsicHeight());
        }
    }

}
