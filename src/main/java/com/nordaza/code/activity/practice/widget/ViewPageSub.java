/*
 * A paging HScrollView for the question pages inside one sentence; bindAdapter sets its adapter
 * and stores the activity, the sentence page index and the callback.
 */
package com.nordaza.code.activity.practice.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.nordaza.code.activity.practice.PracticeSentenceActivity;
import com.nordaza.code.widget.HScrollView;

public class ViewPageSub extends HScrollView {
	private PracticePageCallback callback = null;
	private PracticeSentenceActivity activity = null;
	private int pageIndex = 0;

	public ViewPageSub(Context context) {
		super(context);
	}

	public ViewPageSub(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void bindAdapter(PracticeSentenceActivity activity, PagerAdapter adapter, int index, PracticePageCallback callback) {
		super.setAdapter(adapter);
		this.activity = activity;
		this.pageIndex = index;
		this.callback = callback;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// In read mode both touch handlers return false, so the pager ignores swipes and never
		// takes touches from its question views; paging then happens only from code.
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
