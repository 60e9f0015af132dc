/*
 * Pager adapter that shows one prebuilt ReadListenPage per entry in the activity's sentences list.
 * reload builds the pages and then notifies the pager. instantiateItem hands out a prebuilt page
 * after detaching it from any earlier parent. destroyItem leaves views attached, and
 * getItemPosition always returns POSITION_NONE, so each data-set change makes the pager ask for
 * every item again. recycleImages and loadImages clear or restore the bitmap on every page.
 */
package com.nordaza.code.activity.read.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.nordaza.code.activity.read.ReadListenActivity;
import com.nordaza.code.util.CheckUtil;

import java.util.ArrayList;
import java.util.List;

public class ReadListenAdapter extends PagerAdapter{

	private OnPageClickListener pageListener=null;
	private ReadListenActivity activity=null;
	private List<ReadListenPage> pages=new ArrayList<ReadListenPage>();
	
	public ReadListenAdapter(ReadListenActivity activity, OnPageClickListener listener)
	{
		this.activity=activity;
		this.pageListener=listener;
	}
	public void reload()
	{
		createPages();
		notifyDataSetChanged();
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ReadListenPage page = null;
		// With no sentences, null is returned and nothing is added; getCount is then 0, so the
		// pager should not ask for items.
		if(!CheckUtil.isEmpty(activity.sentences))
		{
			// reload must have run first, or pages is empty and get throws; the modulo keeps the
			// index below the sentence count, e.g. position 4 with 3 sentences gives 1.
			page=pages.get(position%activity.sentences.size());
			// A view can have only one parent, and addView on a view that still has one throws
			// IllegalStateException, so the page is detached first.
			ViewParent vp =(ViewParent) page.getParent();  
			if(!CheckUtil.isEmpty(vp)){
		         ViewGroup parent = (ViewGroup)vp;  
		         parent.removeView(page);  
		    }
			container.addView(page);
		}
		return page;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object; 
	}
	@Override
	public int getCount() {
		return CheckUtil.isEmpty(activity.sentences)?0:activity.sentences.size();
	}
	private void createPages() 
	{
		if(!CheckUtil.isEmpty(activity.sentences))
		{
			for(int i=0;i<activity.sentences.size();i++)
			{
				ReadListenPage page = new ReadListenPage(activity,i, new ReadListenPage.OnSentenceClickListener() {
					@Override
					public void onSentenceClick(int index) {}
				});
				page.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,  RelativeLayout.LayoutParams.MATCH_PARENT));
				pages.add(page);
			}
		}
	}
	public interface OnPageClickListener
	{
		public void onPageClick(int index);
	}
	public void recycleImages() {
		for(int i=0;i<pages.size();i++)
			pages.get(i).recycle();
	}
	
	public void loadImages() {
		for(int i=0;i<pages.size();i++)
			pages.get(i).loadImage();
		notifyDataSetChanged();
	}
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	
	
}
