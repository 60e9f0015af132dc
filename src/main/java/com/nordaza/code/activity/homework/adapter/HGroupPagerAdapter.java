/*
 * ViewPager adapter with one GroupQuestionView page per big question in the activity. initPages
 * must run before the pager can show anything, because getCount reports the size of the page list
 * it fills. Pages are built once and reused: instantiateItem moves a cached page into the
 * container, and destroyItem leaves it attached. Because getItemPosition returns POSITION_NONE,
 * every notifyDataSetChanged re-instantiates the current pages.
 */
package com.nordaza.code.activity.homework.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.code.activity.homework.widget.GroupQuestionView;
import com.nordaza.code.activity.homework.widget.HomeWorkAudioLayout;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

public class HGroupPagerAdapter extends PagerAdapter {

    private HomeWorkActivity activity = null;
    private AnswerActionListener questionGroup = null;

    /**
     * Page i belongs to big question i; populatePages fills the list and nothing else replaces it.
     */
    private List<HomeWorkAudioLayout> pages = new ArrayList<>();

    public HGroupPagerAdapter(HomeWorkActivity activity, AnswerActionListener questionGroup) {
        this.activity = activity;
        this.questionGroup = questionGroup;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Pushes the activity's book type to one page's play-state handler. An empty list or an
     * out-of-range index is ignored.
     */
    public void refreshPage(int currentPosition) {
        if (!CheckUtil.isEmpty(pages) && currentPosition < pages.size()) {
            pages.get(currentPosition).onPlayStateChanged(activity.getBookType());
        }
    }

    /**
     * Forwards a progress value to one page. It returns false in every case, whether or not a page
     * was updated.
     */
    public boolean applyValue(int position, int value) {
        if (!CheckUtil.isEmpty(pages) && position < pages.size()) {
            pages.get(position).onProgressChanged(value);
        }
        return false;
    }

    public void initPages() {
        populatePages();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RelativeLayout pageLayout = null;
        if (CheckUtil.isEmpty(activity.getBigQuestions())) {
            // Returns null when the activity has no big questions.
            return pageLayout;
        }

        // Maps the pager position into the big-question range: with 4 big questions, position 5
        // maps to page 1.
        int realPosition = position % activity.getBigQuestions().size();
        pageLayout = pages.get(realPosition);
        // A cached page can still be attached from an earlier instantiate, because destroyItem
        // never removes it. Adding a view that already has a parent throws IllegalStateException,
        // so the page is detached first.
        ViewGroup parent = (ViewGroup) pageLayout.getParent();
        if (!CheckUtil.isEmpty(parent)) {//如果子已经有父布局 那么从原来的父布局里面移除，重新加入当前的layout布局里面
            parent.removeView(pageLayout);
        }
        onPageAttached(position, pageLayout);
        container.addView(pageLayout);
        return pageLayout;
    }

    private void populatePages() {
        // With no big questions this returns before clear, so previously built pages are kept.
        if (CheckUtil.isEmpty(activity.getBigQuestions())) {
            return;
        }
        pages.clear();
        for (int i = 0; i < activity.getBigQuestions().size(); i++) {
            android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            GroupQuestionView view = new GroupQuestionView(activity, i, questionGroup);
            view.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            view.setBackgroundColor(activity.getResources().getColor(R.color.layout_background));
            view.setClipToPadding(true);
            view.setLayoutParams(params);
            pages.add(view);
        }
    }

    private void onPageAttached(int position, RelativeLayout pageLayout) {
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    /**
     * 让viewpager始终加载最新数据，此方法需要重写
     */
    @Override
    public int getItemPosition(Object obj) {
        return POSITION_NONE;
    }
}
