/*
 * Supplies PointReadView pages to a ViewPager, one for each entry in the activity's book page
 * list. The constructor computes the static screenWidth and pageHeight that every PointReadView
 * uses to size its container and place track buttons, so an adapter must exist before any page is
 * built. getItemPosition returns POSITION_NONE, so every notifyDataSetChanged makes the pager drop
 * and rebuild the pages it holds. Each rebuild reads the activity's current page and track state
 * again.
 */
package com.nordaza.code.activity.touchread;

import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.Log;
import com.nordaza.code.util.ViewUtils;

/**
 * ViewPager适配器
 *
 */
public class TouchReadHSViewAdapter extends PagerAdapter {

    private TouchReadActivity activity = null;

    /**
     * Static and shared by all pages, and overwritten each time an adapter is constructed.
     */
    public static float screenWidth = 0; // android屏幕宽度

    public static float pageHeight = 0; // page 高度

    private OnPageSelectListener pageListener = null;

    private PointReadView.OnTrackClickListener trackListener = null;

    public TouchReadHSViewAdapter(TouchReadActivity activity, OnPageSelectListener pageListener, PointReadView.OnTrackClickListener trackListener) {
        this.activity = activity;
        this.pageListener = pageListener;
        this.trackListener = trackListener;

        //这个获取到的是真实宽高
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        // Example: a 1920 px display with a 60 px status bar, 94 dp worth 282 px and a 126 px
        // navigation bar leaves 1452.
        pageHeight = size.y - ViewUtils.getStatusBarHeight() - ViewUtils.convertDpToPixel(94.0F) - ViewUtils.getNavigationBarHeight(activity);
        Log.w(screenWidth + "TouchReadHSViewAdapter" + pageHeight + "::y" + size.y + ":::bar" + ViewUtils.getStatusBarHeight() + ":::" + ViewUtils.convertDpToPixel(94.0F) + ":::" + ViewUtils.getNavigationBarHeight(activity));
    }

    public void initPages() {
        logInitState();
        notifyDataSetChanged();
    }

    private void logInitState() {
        if (!CheckUtil.isEmpty(activity.readBook.getPage_list())) {
            Log.w("initHscrollView 001");
        }
    }

    public void refreshPages(int page, int track) {
        // Rebuilds every held page, so the new pages read the activity's current pageIndex and
        // buttonIndex.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return CheckUtil.isEmpty(activity.readBook.getPage_list()) ? 0 : activity.readBook.getPage_list().size();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Refreshes the highlight on both arguments as a side effect each time the pager matches a
        // page to its object.
        if (!CheckUtil.isEmpty(arg0) && arg0 instanceof PointReadView) ((PointReadView) arg0).refreshSelection();
        if (!CheckUtil.isEmpty(arg1) && arg1 instanceof PointReadView) ((PointReadView) arg1).refreshSelection();
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With no pages, no view is added and null is returned.
        if (CheckUtil.isEmpty(activity.readBook.getPage_list())) {
            return null;
        }

        PointReadView view = new PointReadView(activity, trackListener, position);
        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public interface OnPageSelectListener {
        void onPageSelected(int position);
    }

}
