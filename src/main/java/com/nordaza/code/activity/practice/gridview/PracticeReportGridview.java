/*
 * A GridView that grows to the height of all its rows instead of scrolling inside its own bounds.
 */
package com.nordaza.code.activity.practice.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class PracticeReportGridview extends GridView {

	public PracticeReportGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PracticeReportGridview(Context context) {
		super(context);
	}

	public PracticeReportGridview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Integer.MAX_VALUE >> 2 fits in the size bits of a MeasureSpec, and AT_MOST with this
		// bound makes GridView add up its rows' heights.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
