/*
 * Wraps any PagerAdapter in CycleAdapter, which adds one padding page at each end.
 * PageChangeForwarder is installed as the page listener and jumps from a padding page to its
 * matching real page once scrolling stops. Both constructors install the forwarder even without a
 * client listener, because the jump depends on it. Client listeners see padded positions, where 1
 * is the first real page.
 */
package com.nordaza.code.activity.banner;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 首尾循环滚动的ViewPager：在真实页面前后各加一页，滚到边界时无动画跳回对应的真实页面
 */
public class CycleViewPager extends ViewPager {
	
	
	/**
	 * The wrapping adapter in use; the forwarder reads its count, so scrolling relies on
	 * setAdapter having been called first.
	 */
	private CycleAdapter adapter;
	
	public CycleViewPager(Context context) {
		super(context);
		this.setOnPageChangeListener(null);
	}
	
	public CycleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnPageChangeListener(null);
	}
	
	public void setAdapter(PagerAdapter adapter) {
		this.adapter = new CycleAdapter(adapter);
		super.setAdapter(this.adapter);
		// Position 1 is the first real page; position 0 is the copy of the last one.
		this.setCurrentItem(1);
	}
	
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		super.setOnPageChangeListener(new PageChangeForwarder(listener));
	}

	private class CycleAdapter extends PagerAdapter {
		
		private PagerAdapter wrappedAdapter;
		
		public CycleAdapter(PagerAdapter adapter) {
			wrappedAdapter = adapter;
			// Relays data changes from the wrapped adapter so that the padded count is recomputed.
			wrappedAdapter.registerDataSetObserver(new DataSetObserver(){
				@Override
				public void onChanged() {
					CycleAdapter.this.notifyDataSetChanged();
				}
				@Override
				public void onInvalidated() {
					CycleAdapter.this.notifyDataSetChanged();
				}
			});
		}

		public int getCount() {
			return wrappedAdapter.getCount()+2;
		}

		public boolean isViewFromObject(View container, Object obj) {
			return wrappedAdapter.isViewFromObject(container, obj);
		}
		
		public Object instantiateItem(ViewGroup container, int position) {
			int realPosition;
            // With 3 real pages the count is 5: position 0 shows real page 2, position 4 shows
            // real page 0, and positions 1 to 3 show real pages 0 to 2.
            if (position == 0) {
                realPosition = wrappedAdapter.getCount()-1;
            } else if (position == wrappedAdapter.getCount()+1) {
                realPosition = 0;
            } else {
                realPosition = position-1;
            }
			return wrappedAdapter.instantiateItem(container, realPosition);
		}
		
		public void destroyItem(ViewGroup container, int position, Object obj) {
			wrappedAdapter.destroyItem(container, position, obj);
		}
	}

	private class PageChangeForwarder implements OnPageChangeListener {
		
		private OnPageChangeListener delegate;
		private int currentPosition;
		
		public PageChangeForwarder(OnPageChangeListener listener) {
			delegate = listener;
		}

		public void onPageScrollStateChanged(int state) {
			if (delegate != null) delegate.onPageScrollStateChanged(state);
            // Jumping only when idle lets the swipe animation finish; with a count of 5, resting
            // on 4 moves to 1 and resting on 0 moves to 3, both without animation.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (currentPosition == adapter.getCount()-1) {
                    CycleViewPager.this.setCurrentItem(1, false);
                } else if (currentPosition == 0) {
                    CycleViewPager.this.setCurrentItem(adapter.getCount()-2, false);
                }
            }
		}

		public void onPageScrolled(int position, float offset, int offsetPixels) {
			if (delegate != null) delegate.onPageScrolled(position, offset, offsetPixels);
		}

		public void onPageSelected(int position) {
			// Remembered for the idle check, because onPageScrollStateChanged receives no
			// position.
			currentPosition = position;
			if (delegate != null) delegate.onPageSelected(position);
		}
	}
}
