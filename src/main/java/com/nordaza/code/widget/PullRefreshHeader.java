package com.nordaza.code.widget;

import android.widget.ListView;

/**
 * The refresh header of XListView and XExpandableListView: it is the list's first header while
 * pull refresh is on and is taken out when it is turned off, so the rows keep their positions.
 */
final class PullRefreshHeader {

    final RefreshHeaderView view;
    private final ListView list;
    boolean enabled = true;
    boolean refreshing = false;

    PullRefreshHeader(ListView list) {
        this.list = list;
        view = new RefreshHeaderView(list.getContext());
        list.addHeaderView(view, null, false);
    }

    void setEnabled(boolean enable) {
        if (enable == enabled) {
            return;
        }
        enabled = enable;
        if (enable) {
            list.addHeaderView(view, null, false);
        } else {
            list.removeHeaderView(view);
        }
    }

    /**
     * Shows the header refreshing while the list's owner loads.
     */
    void startRefresh() {
        if (!enabled || refreshing) {
            return;
        }
        refreshing = true;
        view.setState(RefreshHeaderView.STATE_LOADING);
        // The header content has its height only after the first layout.
        list.post(new Runnable() {
            @Override
            public void run() {
                if (refreshing) {
                    view.setVisibleHeight(view.getHeaderHeight());
                }
            }
        });
    }
}
