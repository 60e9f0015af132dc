/*
 * XListView subclass that is also its own click and touch listener. onTouch reports a touch as
 * consumed only when an activity has been set through setContextA and its playState is not -1.
 * Otherwise it lets the touch through. onClick does nothing.
 */
package com.nordaza.code.activity.read.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nordaza.code.activity.read.ReadListenActivity;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.widget.XListView;

public class ReadListenListView extends XListView implements View.OnClickListener, View.OnTouchListener{

	private ReadListenActivity activity=null;
	
	public ReadListenListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ReadListenListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReadListenListView(Context context) {
		super(context);
	}

	public void setContextA(ReadListenActivity readListenActivity) {
		
		activity=readListenActivity;
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if(!CheckUtil.isEmpty(activity)&&activity.playState!=-1)
			return true;
		else return false;
	}

}
