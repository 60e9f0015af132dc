/*
 * Adds XListView's refresh header to an ExpandableListView, installing it in both constructors
 * before any adapter is set. The header can be turned off and on or shown refreshing, but this
 * class adds no touch handling, so a pull does not open it.
 */
package com.nordaza.code.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 可下拉刷新的ExpandableListView: an ExpandableListView with XListView's refresh header.
 */
public class XExpandableListView extends ExpandableListView {

    private PullRefreshHeader refreshHeader;

    public XExpandableListView(Context context) {
        super(context);
        refreshHeader = new PullRefreshHeader(this);
    }

    public XExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeader = new PullRefreshHeader(this);
    }

    /**
     * Turning the header off removes it; turning it back on puts it first again among the list's
     * headers.
     */
    public void setPullRefreshEnable(boolean enable) {
        refreshHeader.setEnabled(enable);
    }

    public void startRefresh() {
        refreshHeader.startRefresh();
    }
}
