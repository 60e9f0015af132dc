package com.nordaza.code.activity.newhomework.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the homework home: page 0 practice, page 1 teacher-made homework.
 */
public class BaseNewHomeWorkViewPager extends ViewPager {

    public BaseNewHomeWorkViewPager(Context context) {
        super(context);
    }

    /**
     * Used when the pager is inflated from a layout; inflation needs this constructor.
     */
    public BaseNewHomeWorkViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
