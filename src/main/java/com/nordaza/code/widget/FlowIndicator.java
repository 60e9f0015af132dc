package com.nordaza.code.widget;

import android.view.View;

/**
 * A page indicator that follows an HScrollView: the pager reports its scrolling through
 * onScrolled, the owner of the pager reports the selected page through onPageSelected.
 */
public interface FlowIndicator {

    /**
     * Called once to link the indicator to the pager it follows.
     */
    void setViewFlow(HScrollView view);

    void onPageSelected(View view, int position);

    /**
     * Receives HScrollView.onScrollChanged's arguments unchanged, in pixels.
     */
    void onScrolled(int l, int t, int oldl, int oldt);
}
