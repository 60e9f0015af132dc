/*
 * HScrollView subclass with no behaviour of its own; both constructors forward to HScrollView.
 */
package com.nordaza.code.activity.read.adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.nordaza.code.widget.HScrollView;

public class ReadListenPager extends HScrollView {

	public ReadListenPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ReadListenPager(Context context) {
		super(context);
	}
}
