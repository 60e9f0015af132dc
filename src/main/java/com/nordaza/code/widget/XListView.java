/*
 * Tracks vertical drags while the first row is visible and resizes the refresh header by a third
 * of the finger's travel. Releasing beyond the header's full height marks a refresh and calls
 * onRefresh. A Scroller then animates the header to its full height while refreshing, or shut
 * otherwise, and computeScroll applies each step. The refreshing flag lives in PullRefreshHeader;
 * a release or startRefresh sets it, and only stopRefresh clears it here.
 */
package com.nordaza.code.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * 下拉刷新, 上拉加载更多的ListView. Pull refresh is on by default (see PullRefreshHeader); the
 * LoadMoreFooterView is the footer only while load more is on (off by default).
 */
public class XListView extends ListView {

    /**
     * Milliseconds for the header to spring back.
     */
    private static final int SCROLL_DURATION = 400;
    // The header opens by a third of the finger's travel.
    private static final float OFFSET_RADIO = 3f;

    private PullRefreshHeader refreshHeader;
    private RefreshHeaderView headerView;
    private LoadMoreFooterView footerView;
    private Scroller scroller;
    private OnRefreshListener refreshListener;
    /**
     * Kept alongside the superclass's listener so computeScroll can check whether it also
     * implements ScrollListener.
     */
    private OnScrollListener scrollListener;

    /**
     * -1 means no gesture is being tracked; the next event then seeds it, so a gesture whose down
     * event was not seen here starts with zero travel.
     */
    private float lastY = -1;
    private boolean enablePullLoad = false;
    /**
     * True from the start of a spring-back until computeScroll sees the animation finish, so
     * onScrollSettled fires once per animation.
     */
    private boolean settling = false;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        refreshHeader = new PullRefreshHeader(this);
        headerView = refreshHeader.view;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
        super.setOnScrollListener(listener);
    }

    public void setRefreshTime(String time) {
        headerView.setRefreshTime(time);
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshHeader.setEnabled(enable);
    }

    public void setPullLoadEnable(boolean enable) {
        // The footer is built once, on first enable, and reused after that.
        if (enable && footerView == null) {
            footerView = new LoadMoreFooterView(getContext());
            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
        // Adding or removing only when the state changes stops repeated calls from adding the
        // footer twice.
        if (enable && !enablePullLoad) {
            addFooterView(footerView, null, false);
        } else if (!enable && enablePullLoad) {
            removeFooterView(footerView);
        }
        enablePullLoad = enable;
        if (enable) {
            footerView.setState(LoadMoreFooterView.STATE_NORMAL);
        }
    }

    /**
     * Shows the header refreshing, as a pull would, while the caller loads; stopRefresh closes it.
     */
    public void startRefresh() {
        refreshHeader.startRefresh();
    }

    public void stopRefresh() {
        if (refreshHeader.refreshing) {
            refreshHeader.refreshing = false;
            headerView.setState(RefreshHeaderView.STATE_NORMAL);
            // The flag is cleared first so that resetHeaderHeight springs the header shut rather
            // than to its full height.
            resetHeaderHeight();
            if (refreshListener != null) {
                refreshListener.onRefreshComplete();
            }
        }
    }

    private void startLoadMore() {
        // Without a listener, a tap does nothing and the footer keeps its normal state.
        if (refreshListener != null) {
            footerView.setState(LoadMoreFooterView.STATE_LOADING);
            refreshListener.onLoadMore();
        }
    }

    private void updateHeaderHeight(float delta) {
        // The header grows by delta pixels, and a negative delta shrinks it.
        headerView.setVisibleHeight((int) delta + headerView.getVisibleHeight());
        // While refreshing, the header keeps its loading state; otherwise it shows ready once it
        // is pulled past its full height.
        if (!refreshHeader.refreshing) {
            if (headerView.getVisibleHeight() > headerView.getHeaderHeight()) {
                headerView.setState(RefreshHeaderView.STATE_READY);
            } else {
                headerView.setState(RefreshHeaderView.STATE_NORMAL);
            }
        }
        // Pins the list to its first row so the header stays in view as it resizes.
        setSelection(0);
    }

    /**
     * Springs the header back: to its full height while refreshing, else shut.
     */
    private void resetHeaderHeight() {
        int height = headerView.getVisibleHeight();
        int finalHeight = refreshHeader.refreshing ? headerView.getHeaderHeight() : 0;
        if (height == finalHeight) {
            return;
        }
        settling = true;
        // Animates only the y value, from the current height to the final one; with 250px visible
        // and a 100px header while refreshing, it moves by -150 over 400ms.
        scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header resizes only at the top of the list, and then only while it is open
                // or on a downward move; a 90px downward move opens it by 30px, and upward travel
                // closes an open header.
                if (refreshHeader.enabled && getFirstVisiblePosition() == 0
                        && (headerView.getVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                }
                break;
            // Up, cancel and any other action end the gesture.
            default:
                lastY = -1;
                if (refreshHeader.enabled && getFirstVisiblePosition() == 0) {
                    // Released beyond the full header height: refresh.
                    if (!refreshHeader.refreshing && refreshListener != null
                            && headerView.getVisibleHeight() > headerView.getHeaderHeight()) {
                        refreshHeader.refreshing = true;
                        headerView.setState(RefreshHeaderView.STATE_LOADING);
                        refreshListener.onRefresh();
                    }
                    resetHeaderHeight();
                }
                break;
        }
        // The event still reaches ListView, which scrolls its rows as usual.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // Each frame sets the header to the scroller's current height and requests another frame
        // until the animation ends.
        if (scroller.computeScrollOffset()) {
            headerView.setVisibleHeight(scroller.getCurrY());
            postInvalidate();
        } else if (settling) {
            settling = false;
            if (scrollListener instanceof ScrollListener) {
                ((ScrollListener) scrollListener).onScrollSettled(this);
            }
        }
        super.computeScroll();
    }

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();

        /** Told when stopRefresh ends a refresh. */
        void onRefreshComplete();
    }

    /**
     * A scroll listener that is also told when the header has sprung back into place.
     */
    public interface ScrollListener extends AbsListView.OnScrollListener {
        void onScrollSettled(View view);
    }
}
