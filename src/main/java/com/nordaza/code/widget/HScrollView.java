package com.nordaza.code.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 水平翻页控件: a ViewPager that tells its SwitchListener about each page change and feeds its
 * scrolling to a FlowIndicator.
 */
public class HScrollView extends ViewPager {

    /**
     * Only one SwitchListener and one FlowIndicator can be set. Setting a new one replaces the
     * old.
     */
    private SwitchListener switchListener = null;
    private FlowIndicator flowIndicator = null;

    public HScrollView(Context context) {
        super(context);
        init();
    }

    public HScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Kept apart from setOnPageChangeListener, which the screens use for their own listener.
     */
    private void init() {
        // addOnPageChangeListener adds this listener alongside others, so a listener set with
        // setOnPageChangeListener does not replace it.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (switchListener != null) {
                    // The boolean that onPageChanged returns is ignored.
                    switchListener.onPageChanged(position);
                }
            }
        });
    }

    public void setSwitchInterface(SwitchListener listener) {
        this.switchListener = listener;
    }

    public void setFlowIndicator(FlowIndicator indicator) {
        this.flowIndicator = indicator;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (flowIndicator != null) {
            // Called for every scroll step, including steps during a drag and during the settling
            // animation.
            flowIndicator.onScrolled(l, t, oldl, oldt);
        }
    }

    /**
     * onPageChanged is told the index of each newly selected page. canSwitchTo is not asked: both
     * screens that set a SwitchListener answer false to it and still page freely.
     */
    public interface SwitchListener {
        boolean onPageChanged(int index);

        boolean canSwitchTo(int index);
    }
}
