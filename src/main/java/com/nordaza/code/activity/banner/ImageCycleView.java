/*
 * Shows a paged banner with one indicator dot per item and advances it on its own. setData builds
 * the dots and gives BannerPagerAdapter the list; the adapter asks the caller's BannerListener to
 * load each image and to handle clicks. Auto-advance is one delayed post of scrollTask: the task
 * moves the pager, and when the pager goes idle the page listener posts the next one. Touches
 * pause this chain and releasing restarts it.
 */
package com.nordaza.code.activity.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordaza.code.model.entity.BannerEntity;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 无限轮播图
 * 
 * 
 */
public class ImageCycleView extends LinearLayout {
	/** page adapter */
	private BannerPagerAdapter adapter;
	/** CycleViewPager */
	private CycleViewPager pager = null;
	private ImageView pointView = null;
	private ImageView[] pointViews = null;

	/**
	 * Pager index of the shown banner, counted from 1; the dot for it is currentPage - 1, and
	 * indices 0 and pointViews.length + 1 never count as banners.
	 */
	private int currentPage = 1;

	/**
	 * True only while a scrollTask post is pending.
	 */
	private boolean isScrolling = false;
	/** banner data */
	private List<BannerEntity> banners = null;
	private View contentView = null;

	private Context context;
	private ViewGroup pointContainer;
	private float density;

	public ImageCycleView(Context context) {
		super(context);
	}

	public ImageCycleView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		density = context.getResources().getDisplayMetrics().density;

		contentView = LayoutInflater.from(context).inflate(
				R.layout.view_banner_content, this);
		pager = (CycleViewPager) contentView.findViewById(R.id.pager_banner);
		pager.setOnPageChangeListener(new BannerPageChangeListener());
		// Any touch other than a release cancels the pending advance, and the release posts a
		// fresh one, so the banner does not jump during a drag. Returning false leaves the event
		// for the pager to scroll with.
		pager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					stopScrolling();
					break;
				case MotionEvent.ACTION_UP:
					startScrolling();
					break;
				default:
					stopScrolling();
					break;
				}
				return false;
			}
		});

		pointContainer = (ViewGroup) contentView.findViewById(R.id.viewGroup);

	}

	public boolean getIsScorll() {

		return isScrolling;
	}

	/**
	 * @param banners
	 *            向ImageCycleView设置数据
	 */
	public void setData(List<BannerEntity> banners, BannerListener listener) {
		// Clears dots from an earlier call so repeated setData calls do not stack indicators.
		pointContainer.removeAllViews();
		this.banners = banners;
		int pointsSize = this.banners.size();
		pointViews = new ImageView[pointsSize];
		for (int i = 0; i < pointViews.length; i++) {
			pointView = new ImageView(context);
			int dp20 = (int) ((20) * density + 0.5f);
			int dp5 = (int) ((5) * density + 0.5f);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(3, 0, 3, 0);

			pointView.setLayoutParams(lp);

			pointViews[i] = pointView;

			// The first dot starts filled; onPageSelected repaints the dots as pages change.
			if (i != 0) {
				pointViews[i].setBackgroundResource(R.mipmap.icon_banner_point_transparent);
			} else {
				pointViews[i].setBackgroundResource(R.mipmap.icon_banner_point);
			}

			pointContainer.addView(pointViews[i]);

		}
		adapter = new BannerPagerAdapter(context, this.banners, listener);

		pager.setAdapter(adapter);

	}

	/**
	 * 开始轮播
	 */
	public void startAutoScroll() {
		startScrolling();
	}

	/**
	 * 取消轮播
	 */
	public void stopAutoScroll() {
		stopScrolling();
	}

	/**
	 * Used only to post and remove scrollTask, so the task runs on the thread whose Looper this
	 * Handler was created on.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	/** 轮播任务 **/
	private Runnable scrollTask = new Runnable() {

		// Steps currentPage and wraps to 1 after the last banner: with three banners it goes 1, 2,
		// 3, then 4 becomes 1. Before setData creates pointViews it does nothing.
		public void run() {
			if (null != pointViews) {
				currentPage++;
				if (currentPage == (pointViews.length + 1)) {
					currentPage = 1;
				}
				pager.setCurrentItem(currentPage, true);
			}
		}
	};

	/**
	 * Removing first keeps at most one scrollTask queued, so repeated calls from touch and idle
	 * events never speed up the rotation.
	 */
	private void startScrolling() {
		stopScrolling();
		isScrolling = true;
		handler.postDelayed(scrollTask, 3000);
	}

	private void stopScrolling() {
		isScrolling = false;
		handler.removeCallbacks(scrollTask);
	}

	private final class BannerPageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			// State 0 is ViewPager's idle state; reaching it after a swipe or an automatic smooth
			// scroll posts the next advance 3000 ms later.
			if (state == 0) {
				ImageCycleView.this.startScrolling();
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {

			// Indices 0 and length + 1 change neither dots nor currentPage. For any other index,
			// dot index - 1 is filled and all others cleared; index 2 lights the second dot.
			if (index == 0 || index == pointViews.length + 1) {
				return;
			}
			currentPage = index;
			int newCurrentPage = currentPage - 1;
			pointViews[newCurrentPage]
					.setBackgroundResource(R.mipmap.icon_banner_point);
			for (int i = 0; i < pointViews.length; i++) {
				if (newCurrentPage != i) {
					pointViews[i]
							.setBackgroundResource(R.mipmap.icon_banner_point_transparent);
				}
			}

		}

	}

	private class BannerPagerAdapter extends PagerAdapter {

		private List<BannerEntity> items = new ArrayList<BannerEntity>();

		private Context context;
		private BannerListener listener;

		/**
		 * Views returned by destroyItem, reused by instantiateItem instead of creating a new
		 * ImageView per page.
		 */
		private ArrayList<ImageView> recycledViews;

		public BannerPagerAdapter(Context context, List<BannerEntity> items,
				BannerListener listener) {
			this.context = context;
			this.items = items;
			this.listener = listener;

			recycledViews = new ArrayList<ImageView>();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			String url = items.get(position).getUrl();

			ImageView view;
			// A reused view gets a new click listener and tag here, so both refer to this
			// position.
			if (recycledViews.isEmpty()) {
				view = new ImageView(context);	
				view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				view.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				view = recycledViews.remove(0);
			}
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onItemClick(items.get(position), position, v);
				}
			});
			view.setTag(Integer.valueOf(position));

			container.addView(view);

			listener.loadImage(url, view);

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ImageView view = (ImageView) object;
			container.removeView(view);
			recycledViews.add(view);
		}
	}

	/**
	 * Supplied by the caller of setData; the view itself loads no images and handles no clicks.
	 */
	public interface BannerListener {
		void loadImage(String url, ImageView imageView);

		void onItemClick(BannerEntity bannerEntity, int position, View view);
	}

}
