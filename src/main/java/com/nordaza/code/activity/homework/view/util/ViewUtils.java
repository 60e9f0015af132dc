/*
 * Static helpers for views: reading the default display size, forcing a staggered-grid item to
 * span all columns, detaching a view from its parent, testing whether a content list's last item
 * reaches the screen bottom, and deriving a smooth-scroll duration from a scroll delta. They keep
 * no state and work only on their arguments.
 */
package com.nordaza.code.activity.homework.view.util;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.nordaza.code.activity.homework.view.recycler.adapter.ContentAdapter;
import com.nordaza.code.widget.LoadMoreFooterView;

public class ViewUtils {

	public static String format (String pattern, int val) {
		return String.format(pattern, val);
	}

	/**
	 * Width and height in pixels as reported by the default display of the window service.
	 */
	public static Point getScreenSize (Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return new Point(windowManager.getDefaultDisplay().getWidth(), windowManager.getDefaultDisplay().getHeight());
	}

	/**
	 * Null params are ignored, and setFullSpan is only called when the item is not already
	 * full-span.
	 */
	public static void ensureFullSpan (StaggeredGridLayoutManager.LayoutParams lp) {
		if (lp != null && lp.isFullSpan() == false) {
			lp.setFullSpan(true);
		}
	}

	/**
	 * A null view or a view without a parent is left alone; the cast assumes the parent is a
	 * ViewGroup.
	 */
	public static void removeFromParent(View view) {
		if (view != null) {
			ViewParent parent = view.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(view);
			}
		}
	}

	/**
	 * Only ContentAdapter lists are checked; others always report false. A trailing footer is
	 * skipped so the last content item is measured.
	 */
	public static boolean isAtBottom (RecyclerView rv) {
		boolean isAtBottom = false;
		if (rv.getAdapter() instanceof ContentAdapter) {
			View view;
			int childCount = rv.getChildCount();
			// With no children getChildAt(-1) gives null, and with only a footer the second lookup
			// does too; both end in false below.
			view = rv.getChildAt(childCount - 1);
			if (view instanceof LoadMoreFooterView) {
				view = rv.getChildAt(childCount - 2);
			}
			if (view == null) {
				return false;
			}

			//判断最后一个item的底部是否在屏幕底部
			int offset = ((RecyclerView.LayoutParams) view.getLayoutParams()).bottomMargin;

			WindowManager wm = (WindowManager) rv.getContext().getSystemService(Context.WINDOW_SERVICE);
			int[] location = new int[2];
			int height = wm.getDefaultDisplay().getHeight();
			view.getLocationOnScreen(location);
			// The list's own layout params must be LinearLayout.LayoutParams, so the list has to
			// sit in a LinearLayout or this cast throws ClassCastException.
			int rvBottomMargin = ((LinearLayout.LayoutParams)rv.getLayoutParams()).bottomMargin;
			int rvPaddingBottom = rv.getPaddingBottom();
			// Example: item top at 1700, height 200, all margins and padding 0, display 1920 gives
			// 1900 < 1920, so false; a 240-high item gives 1940, so true.
			isAtBottom = (location[1] + view.getHeight() + offset + rvBottomMargin + rvPaddingBottom) >= height;
		}
		return isAtBottom;
	}

	public static int computeScrollDuration(int dx, int dy, int smoothMaxTime) {
		final int absDx = Math.abs(dx);
		final int absDy = Math.abs(dy);
		final boolean horizontal = absDx > absDy;

		// r = sqrt(x^2 + y^2)
		int velocity = 0;
		int distance = (int) Math.sqrt(dx * dx + dy * dy);
		// v = r / t
		// ==> t = r / v
		final float distanceRatio = Math.min(1f, distance * 1f / smoothMaxTime);
		// here we use sine easing so the scroll will be smoothing in the end.
		float distanceInfluenceForSnapDuration = sineEase(distanceRatio);
		int halfScrollRange = smoothMaxTime / 2;
		float distanceForSnapDuration = distanceInfluenceForSnapDuration * halfScrollRange
				+ halfScrollRange;

		final int duration;
		if (velocity > 0) {
			duration = 4 * Math.round(1000 * Math.abs(distanceForSnapDuration / velocity));
		} else {
			// The larger axis decides the delta; when |dx| equals |dy| the vertical delta is used.
			final float absDelta = (float) (horizontal ? absDx : absDy);
			// Example: dx 100, dy -600, smoothMaxTime 300 gives absDelta 600, (600/300 + 1) * 300
			// = 900, which stays under the 2000 cap below.
			duration = (int) (((absDelta / smoothMaxTime) + 1) * 300);
		}
		return Math.min(duration, 2000);
	}

	private static float sineEase (float v) {
		return (float) Math.sin((float) ((v - 0.5f) * 0.4712389167638204));
	}

}
