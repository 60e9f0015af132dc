/*
 * A RelativeLayout base that gives practice page views shared protected slots for the page and
 * answer callbacks, the owning activity, a page index and a content layout; none is set here, so
 * each stays null or 0 until a subclass assigns it.
 */
package com.nordaza.code.activity.practice.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.nordaza.code.activity.practice.PracticeSentenceActivity;

public class PracticeBaseLayout extends RelativeLayout {
	protected PracticePageCallback callback = null;
	protected PracticeAnswerCallback answerCallback = null;
	protected PracticeSentenceActivity activity = null;

	protected int pageIndex = 0;

	protected RelativeLayout contentLayout = null;

	public PracticeBaseLayout(Context context) {
		super(context);
	}

	public PracticeBaseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PracticeBaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
