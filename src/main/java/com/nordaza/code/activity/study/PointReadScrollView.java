/*
 * A pager that neither handles nor intercepts any touch while BaseSayActivity reports the read
 * type, so pages can't be swiped then. In every other state it defers to HScrollView's normal
 * touch handling.
 */
package com.nordaza.code.activity.study;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.nordaza.code.widget.HScrollView;

public class PointReadScrollView extends HScrollView {
    public PointReadScrollView(Context context) {
        super(context);
    }

    public PointReadScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (BaseSayActivity.isReadType()) {
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (BaseSayActivity.isReadType()) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }
}
