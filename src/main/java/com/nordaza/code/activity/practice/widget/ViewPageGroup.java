/*
 * A paging HScrollView for the outer sentence pages, given its adapter, activity and callback
 * through bindAdapter.
 */
package com.nordaza.code.activity.practice.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.nordaza.code.activity.practice.PracticeSentenceActivity;
import com.nordaza.code.widget.HScrollView;

public class ViewPageGroup extends HScrollView {
	private PracticePageCallback callback = null;
	private PracticeSentenceActivity activity = null;

	public ViewPageGroup(Context context) {
		super(context);
	}

	public ViewPageGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void bindAdapter(PracticeSentenceActivity activity, PagerAdapter adapter, PracticePageCallback callback) {
		super.setAdapter(adapter);
		this.callback = callback;
		this.activity = activity;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While PracticeSentenceActivity.isReadType() is true both handlers return false, so the
		// pager neither intercepts nor consumes touches: swiping cannot change page, but child
		// views still get their events.
		if (PracticeSentenceActivity.isReadType()) {
			return false;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (PracticeSentenceActivity.isReadType()) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
