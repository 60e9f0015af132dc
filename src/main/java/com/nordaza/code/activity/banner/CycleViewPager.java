package com.nordaza.code.activity.banner;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.support.v4.view.r;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 首尾循环滚动的ViewPager：在真实页面前后各加一页，滚到边界时无动画跳回对应的真实页面
 */
public class CycleViewPager extends ViewPager {
	
	
	private CycleAdapter adapter;
	
	public CycleViewPager(Context context) {
		super(context);
		this.setOnPageChangeListener(null);
	}
	
	public CycleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnPageChangeListener(null);
	}
	
	public void setAdapter(r adapter) {
		this.adapter = new CycleAdapter(adapter);
		super.setAdapter(this.adapter);
		this.setCurrentItem(1);
	}
	
	public void setOnPageChangeListener(f listener) {
		super.setOnPageChangeListener(new PageChangeForwarder(listener));
	}

	private class CycleAdapter extends r {
		
		private r wrappedAdapter;
		
		public CycleAdapter(r adapter) {
			wrappedAdapter = adapter;
			wrappedAdapter.a(new DataSetObserver(){
				@Override
				public void onChanged() {
					CycleAdapter.this.c();
				}
				@Override
				public void onInvalidated() {
					CycleAdapter.this.c();
				}
			});
		}

		public int b() {
			return wrappedAdapter.b()+2;
		}

		public boolean a(View container, Object obj) {
			return wrappedAdapter.a(container, obj);
		}
		
		public Object a(ViewGroup container, int position) {
			int realPosition;
            if (position == 0) {
                realPosition = wrappedAdapter.b()-1;
            } else if (position == wrappedAdapter.b()+1) {
                realPosition = 0;
            } else {
                realPosition = position-1;
            }
			return wrappedAdapter.a(container, realPosition);
		}
		
		public void a(ViewGroup container, int position, Object obj) {
			wrappedAdapter.a(container, position, obj);
		}
	}

	private class PageChangeForwarder implements f {
		
		private f delegate;
		private int currentPosition;
		
		public PageChangeForwarder(f listener) {
			delegate = listener;
		}

		public void a(int state) {
			if (delegate != null) delegate.a(state);
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (currentPosition == adapter.b()-1) {
                    CycleViewPager.this.a(1, false);
                } else if (currentPosition == 0) {
                    CycleViewPager.this.a(adapter.b()-2, false);
                }
            }
		}

		public void a(int position, float offset, int offsetPixels) {
			if (delegate != null) delegate.a(position, offset, offsetPixels);
		}

		public void b(int position) {
			currentPosition = position;
			if (delegate != null) delegate.b(position);
		}
	}
}
