/*
 * A ViewPager with no behaviour of its own; both constructors forward to ViewPager, including the
 * AttributeSet one that XML inflation uses.
 */
package com.nordaza.code.activity.newread.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ReadBookImgViewPage extends ViewPager {

    public ReadBookImgViewPage(Context context) {
        super(context);
    }

    public ReadBookImgViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
