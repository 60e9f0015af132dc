/*
 * A ListView subclass whose three constructors and its touch, touch-mode, scroll and measure
 * overrides all pass straight through to ListView, so it lays out, scrolls and handles touches
 * exactly as a plain ListView does.
 */
package com.nordaza.code.model.musicentity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class MusicListview extends ListView {

    public MusicListview(Context context) {
        super(context);
    }

    public MusicListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    public void onTouchModeChanged(boolean isInTouchMode) {
        super.onTouchModeChanged(isInTouchMode);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Measures with the given width and height specs unchanged, so the list sizes itself by
     * ListView's own rules.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
