/*
 * Acts as a SwipeRefreshLayout that can be built in code or from XML, and canChildScrollUp passes
 * straight to the parent.
 */
package com.nordaza.code.activity.homework.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class KSwipeRefreshView extends SwipeRefreshLayout {
    private PinnedHeaderListView pinnedListView;
    public KSwipeRefreshView(Context context,PinnedHeaderListView list) {
        super(context);
    }
    public KSwipeRefreshView(Context context,AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Forwards unchanged to the parent's canChildScrollUp().
     */
    @Override
    public boolean canChildScrollUp() {
        return super.canChildScrollUp();
    }
}
