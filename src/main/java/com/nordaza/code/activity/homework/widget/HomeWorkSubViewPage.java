/*
 * Horizontal scroll container for an answer question's sub-items. init hands the adapter to the
 * HScrollView parent and keeps the activity and listener in protected fields for subclasses to
 * use; it should be called before the view is shown.
 */
package com.nordaza.code.activity.homework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.code.activity.homework.adapter.AnswerActionListener;
import com.nordaza.code.activity.homework.adapter.HSubPagerAdapter;
import com.nordaza.code.widget.HScrollView;

/**
 * 解答题选中子个题目
 */
public class HomeWorkSubViewPage extends HScrollView {

    protected HomeWorkActivity activity = null;
    protected AnswerActionListener listener = null;

    public HomeWorkSubViewPage(Context context) {
        super(context);
    }

    public HomeWorkSubViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the adapter first, then stores the listener and activity; calling it again replaces all
     * three.
     */
    public void init(HomeWorkActivity activity, HSubPagerAdapter adapter, AnswerActionListener l) {
        super.setAdapter(adapter);
        this.listener = l;
        this.activity = activity;
    }

    /**
     * Touch handling is left entirely to HScrollView; the result is passed through unchanged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }
}
