package com.nordaza.code.widget;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The refresh header of XListView and XExpandableListView: it is the list's first header while
 * pull refresh is on and is taken out when it is turned off, so the rows keep their positions.
 */
final class PullRefreshHeader {

    final RefreshHeaderView view;
    private final ListView list;
    /**
     * Starts true because the constructor adds the header straight away.
     */
    boolean enabled = true;
    boolean refreshing = false;

    PullRefreshHeader(ListView list) {
        this.list = list;
        view = new RefreshHeaderView(list.getContext());
        // The header is not selectable and carries no data.
        list.addHeaderView(view, null, false);
    }

    void setEnabled(boolean enable) {
        // A repeated call is ignored, so the header is never added twice or removed when it is
        // absent.
        if (enable == enabled) {
            return;
        }
        enabled = enable;
        if (enable) {
            addFirst();
        } else {
            list.removeHeaderView(view);
        }
    }

    /**
     * addHeaderView only appends, so the existing headers are taken out and added back behind the
     * refresh header, with their data and selectable flags.
     */
    private void addFirst() {
        ListAdapter adapter = list.getAdapter();
        int count = list.getHeaderViewsCount();
        // Without a HeaderViewListAdapter, an adapter has not been set yet, and the header is
        // simply appended.
        if (count == 0 || !(adapter instanceof HeaderViewListAdapter)) {
            list.addHeaderView(view, null, false);
            return;
        }
        View[] views = new View[count];
        Object[] data = new Object[count];
        boolean[] selectable = new boolean[count];
        for (int i = 0; i < count; i++) {
            // For header positions, HeaderViewListAdapter returns the header's own view, data and
            // enabled flag.
            views[i] = adapter.getView(i, null, list);
            data[i] = adapter.getItem(i);
            selectable[i] = adapter.isEnabled(i);
        }
        for (View header : views) {
            list.removeHeaderView(header);
        }
        list.addHeaderView(view, null, false);
        for (int i = 0; i < count; i++) {
            list.addHeaderView(views[i], data[i], selectable[i]);
        }
    }

    /**
     * Shows the header refreshing while the list's owner loads.
     */
    void startRefresh() {
        // Does nothing while disabled, or while a refresh is already showing.
        if (!enabled || refreshing) {
            return;
        }
        refreshing = true;
        view.setState(RefreshHeaderView.STATE_LOADING);
        // The header content has its height only after the first layout.
        list.post(new Runnable() {
            @Override
            public void run() {
                // Skips opening the header if the refresh was stopped before this ran.
                if (refreshing) {
                    view.setVisibleHeight(view.getHeaderHeight());
                }
            }
        });
    }
}
