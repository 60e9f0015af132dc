/*
 * Horizontal scroll container for homework pages built on HScrollView. init wires any PagerAdapter
 * into the parent and keeps the activity and answer listener in protected fields for subclasses;
 * touch events go straight to the parent's handling.
 */
package com.nordaza.code.activity.homework.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.code.activity.homework.adapter.AnswerActionListener;
import com.nordaza.code.widget.HScrollView;

/**
 * 作业页面 自定义HScrollView 支持 水平 Scroll 滑动
 */
public class HomeWorkViewPage extends HScrollView {

    protected HomeWorkActivity activity = null;

    protected AnswerActionListener listener = null;

    public HomeWorkViewPage(Context context) {
        super(context);
    }

    public HomeWorkViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The adapter is passed straight to the parent's setAdapter.
     */
    public void init(HomeWorkActivity activity, PagerAdapter adapter, AnswerActionListener listener) {
        super.setAdapter(adapter);
        // Listener and activity are only stored here; nothing in this class reads them, so they
        // serve subclasses.
        this.listener = listener;
        this.activity = activity;
    }

    /**
     * Overrides only to pass touches to HScrollView and return its result as is.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }
}
