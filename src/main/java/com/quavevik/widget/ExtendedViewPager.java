/*
 * A ViewPager whose swiping can be turned off, and whose check for scrollable children defers to
 * ScrollableView views. pagingEnabled starts false, so both touch methods ignore every event until
 * setPagingEnabled(true) is called.
 */
package com.quavevik.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ExtendedViewPager extends ViewPager {
	
	private boolean pagingEnabled;
	
	public ExtendedViewPager(Context context) {
		super(context);
	}
	
	public ExtendedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// For a ScrollableView, its own answer for the negated dx decides whether the pager leaves
		// the drag to it.
		if (v instanceof ScrollableView){ 
			return ((ScrollableView)v).canScrollHorizontal(-dx); 
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return (pagingEnabled) ? super.onTouchEvent(ev) : false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return (pagingEnabled) ? super.onInterceptTouchEvent(ev) : false;
	}
	
	public void setPagingEnabled(boolean pagingEnabled) {
		this.pagingEnabled = pagingEnabled;
	}
}
