package com.quavevik.widget;

/**
 * A child of ExtendedViewPager that scrolls sideways by itself; the pager leaves a drag to it
 * while it can still scroll in that direction.
 */
public interface ScrollableView {
    /**
     * Returning true keeps the drag with this view instead of the pager.
     */
    boolean canScrollHorizontal(int direction);
}
