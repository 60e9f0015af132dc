/*
 * Acts as a ListView that draws one extra header view over its top edge, positioned according to
 * the adapter. The header is measured in onMeasure, placed at the top in onLayout, and then
 * updatePinnedHeader asks the adapter about the first visible item. dispatchDraw paints the header
 * after the rows, so it covers them. The adapter must implement PinnedHeaderAdapter.
 */
package com.nordaza.code.activity.homework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 顶部固定显示分组标题的列表
 *
 */

public class PinnedHeaderListView extends ListView {

    /**
     * getPinnedState must return one of the three constants. configurePinnedHeader fills the
     * header for a position, and this list always passes 0 as alpha.
     */
    public interface PinnedHeaderAdapter {
        public final static int PINNED_HEADER_GONE = 0;
        public final static int PINNED_HEADER_VISIBLE = 1;
        public final static int PINNED_HEADER_PUSHED_UP = 2;

        int getPinnedState(int position);

        void configurePinnedHeader(View header, int position, int alpha);
    }

    /**
     * The header is not added as a child view, so this list measures, lays out and draws it
     * itself.
     */
    private View pinnedHeader;

    private int pinnedHeaderWidth;

    private int pinnedHeaderHeight;

    private boolean pinnedHeaderVisible = true;

    private PinnedHeaderAdapter pinnedAdapter;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinnedHeader(View pinnedHeader) {
        this.pinnedHeader = pinnedHeader;
        // Requesting layout lets onMeasure and onLayout size and place the new header.
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // An adapter that does not implement PinnedHeaderAdapter makes this cast throw
        // ClassCastException.
        pinnedAdapter = (PinnedHeaderAdapter) adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (pinnedHeader != null) {
            // The header is measured with the list's own size specs, so it can be as wide as the
            // list.
            measureChild(pinnedHeader, widthMeasureSpec, heightMeasureSpec);
            pinnedHeaderWidth = pinnedHeader.getMeasuredWidth();
            pinnedHeaderHeight = pinnedHeader.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pinnedHeader != null) {
            pinnedHeader.layout(0, 0, pinnedHeaderWidth, pinnedHeaderHeight);
            int start = getFirstVisiblePosition();
            updatePinnedHeader(start);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedHeader != null && pinnedHeaderVisible) {
            // The header is drawn after super.dispatchDraw so it sits above the rows.
            drawChild(canvas, pinnedHeader, getDrawingTime());
        }
    }

    public void updatePinnedHeader(int firstVisibleItem) {
        if (pinnedHeader == null) {
            return;
        }
        // Any state other than the three constants falls to the default case, which keeps the
        // previous visibility and position.
        switch (pinnedAdapter.getPinnedState(firstVisibleItem)) {
        case PinnedHeaderAdapter.PINNED_HEADER_GONE:
            pinnedHeaderVisible = false;
            break;
        case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
            pinnedAdapter.configurePinnedHeader(pinnedHeader, firstVisibleItem, 0);
            pinnedHeaderVisible = true;
            pinnedHeader.layout(0, 0, pinnedHeaderWidth, pinnedHeaderHeight);
            break;
        case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
            pinnedAdapter.configurePinnedHeader(pinnedHeader, firstVisibleItem, 0);
            pinnedHeaderVisible = true;
            View firstView = getChildAt(0);
            if (firstView != null) {
                // When the first row's bottom is above the header's height, the header slides up
                // by the difference. For example, a header of height 40 and a bottom of 25 give y
                // = -15, so the header spans -15 to 25; a bottom of 60 gives y = 0.
                int bottom = firstView.getBottom();
                int headerHeight = pinnedHeader.getHeight();
                int y;
                if (bottom < headerHeight) {
                    y = (bottom - headerHeight);
                } else {
                    y = 0;
                }
                // The header is laid out again only when its top actually moves.
                if (pinnedHeader.getTop() != y) {
                    pinnedHeader.layout(0, y, pinnedHeaderWidth, pinnedHeaderHeight + y);
                }
            }
            break;
        default:
            break;
        }
    }

}
