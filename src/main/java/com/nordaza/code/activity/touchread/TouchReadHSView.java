/*
 * A horizontal scroll view that behaves like HScrollView but catches any exception thrown while a
 * touch event is handled.
 */
package com.nordaza.code.activity.touchread;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.nordaza.code.widget.HScrollView;

public class TouchReadHSView extends HScrollView {

    public TouchReadHSView(Context context) {
        super(context);
    }

    public TouchReadHSView(Context context, AttributeSet arrt) {
        super(context, arrt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If the parent throws, the event is reported as handled (true) and the stack trace is
        // printed.
        boolean result = true;
        try {
            result = super.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
