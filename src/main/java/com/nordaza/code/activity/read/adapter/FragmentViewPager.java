/*
 * ViewPager subclass that adds no behaviour; both constructors pass their arguments straight to
 * ViewPager.
 */
package com.nordaza.code.activity.read.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class FragmentViewPager extends ViewPager{
	public FragmentViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FragmentViewPager(Context context) {
		super(context);
	}
}
