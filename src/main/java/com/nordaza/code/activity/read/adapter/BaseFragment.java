/*
 * Abstract fragment base whose subclasses implement refresh(); setCallbacks writes the activity
 * and callback into static fields, so every fragment shares the last non-empty pair set.
 */
package com.nordaza.code.activity.read.adapter;

import android.annotation.TargetApi;

import com.nordaza.code.activity.read.ReadActivity;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.widget.LibraryBaseFrament;

@TargetApi(11)
public abstract class BaseFragment extends LibraryBaseFrament{

	public static ReadActivity activity = null;
	protected static ReadActivity.ReadBookCallback listener=null;
	
	/**
	 * 刷新数据
	 */
	public abstract void refresh();
	
	public void setCallbacks(ReadActivity activity, ReadActivity.ReadBookCallback listener)
	{
		// An empty argument is skipped, so the value stored earlier stays in place.
		if(!CheckUtil.isEmpty(listener))
			BaseFragment.listener=listener;
		if(!CheckUtil.isEmpty(activity))
			BaseFragment.activity=activity;
	}
}
