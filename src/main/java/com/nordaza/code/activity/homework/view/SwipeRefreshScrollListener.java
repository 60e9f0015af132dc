/*
 * Enables the refresh gesture only while the list is scrolled to its very top, and forwards both
 * scroll callbacks to an optional wrapped listener.
 */
package com.nordaza.code.activity.homework.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

public class SwipeRefreshScrollListener implements
        android.widget.AbsListView.OnScrollListener {

    private SwipeRefreshLayout refreshLayout;

    private AbsListView.OnScrollListener scrollListener;

    public SwipeRefreshScrollListener(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    public SwipeRefreshScrollListener(SwipeRefreshLayout refreshLayout,
            AbsListView.OnScrollListener scrollListener) {
        this.refreshLayout = refreshLayout;
        this.scrollListener = scrollListener;
    }
    
    /**
     * The scroll state is forwarded, so the wrapped listener receives
     * onScrollStateChanged.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(scrollListener != null){
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // getChildAt takes a child index, not an adapter position; the index matches the first
        // child only when firstVisibleItem is 0, which the next check requires.
        View firstView = view.getChildAt(firstVisibleItem);
        // Refresh is allowed only when the first item is at the top with its top at 0; a null
        // child also counts as being at the top.
        if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
            refreshLayout.setEnabled(true);
            // Any scroll offset on the list view itself is reset to the origin.
            view.scrollTo(0, 0);
        } else {
            refreshLayout.setEnabled(false);
        }
        // The wrapped listener runs after the refresh state has been updated.
        if(scrollListener != null){
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
