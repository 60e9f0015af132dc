/*
 * ViewPager adapter for the small questions of one part (partIndex), one page each. The page class
 * is chosen from the part's type string. initPages fills the page list, and getCount follows that
 * list. Cached pages are moved into the container on instantiate and are never removed on destroy.
 * refreshPage pushes a caller-given play state to a single page, and POSITION_NONE forces
 * re-instantiation on notifyDataSetChanged.
 */
package com.nordaza.code.activity.homework.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.code.activity.homework.widget.ChoiceSubQuestionView;
import com.nordaza.code.activity.homework.widget.CompletionSubQuestionView;
import com.nordaza.code.activity.homework.widget.CompletionTwoQuestionView;
import com.nordaza.code.activity.homework.widget.EssayQuestionView;
import com.nordaza.code.activity.homework.widget.HomeWorkAudioLayout;
import com.nordaza.code.activity.homework.widget.OpenQuestionView;
import com.nordaza.code.activity.homework.widget.imgline.ImgLineWordView;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

public class HSubPagerAdapter extends PagerAdapter {

    private HomeWorkActivity activity = null;
    private AnswerActionListener questionGroup = null;

    /**
     * Page i corresponds to small question i of partIndex.
     */
    private List<HomeWorkAudioLayout> pages = new ArrayList<>();
    private int partIndex = 0;

    public HSubPagerAdapter(HomeWorkActivity activity, int partIndex, AnswerActionListener questionGroup) {
        this.activity = activity;
        this.partIndex = partIndex;
        this.questionGroup = questionGroup;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * An empty page list or an out-of-range pageIndex is ignored.
     */
    public void refreshPage(int playState, int pageIndex) {
        if (!CheckUtil.isEmpty(pages) && pageIndex < pages.size()) {
            pages.get(pageIndex).onPlayStateChanged(playState);
        }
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
        // Returns null when the part has no small questions.
        if (CheckUtil.isEmpty(activity.getSmallQuestions2(partIndex))) {
            return pageLayout;
        }
        // Maps the pager position into range: with 3 small questions, position 4 maps to page 1.
        int realPosition = position % activity.getSmallQuestions2(partIndex).size();
        pageLayout = pages.get(realPosition);
        // Cached pages are never removed in destroyItem, so one may still have a parent. It is
        // detached first, because adding an attached view throws IllegalStateException.
        ViewGroup parent = (ViewGroup) pageLayout.getParent();
        if (!CheckUtil.isEmpty(parent)) {//如果子已经有父布局 那么从原来的父布局里面移除，重新加入当前的layout布局里面
            parent.removeView(pageLayout);
        }
        onPageAttached(position, pageLayout);
        container.addView(pageLayout);
        return pageLayout;
    }

    private void populatePages() {
        // An empty part returns before clear, so pages built earlier are kept.
        if (CheckUtil.isEmpty(activity.getSmallQuestions2(partIndex))) {
            return;
        }
        pages.clear();
        for (int i = 0; i < activity.getSmallQuestions2(partIndex).size(); i++) {
            android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            HomeWorkAudioLayout view = null;
            // The type is read from the big question, so every page of a part uses the same view
            // class. "5" and "6" share OpenQuestionView, and any other value falls to
            // EssayQuestionView. The type must be non-null, because switching on a null String
            // throws NullPointerException.
            switch (activity.getBigQuestion(partIndex).getType()) {
                case "1":
                    view = new CompletionSubQuestionView(activity, partIndex, i, questionGroup);
                    break;
                case "2":
                    view = new CompletionTwoQuestionView(activity, partIndex, i, questionGroup);
                    break;
                case "3":
                    view = new ChoiceSubQuestionView(activity, partIndex, i, questionGroup);
                    break;
                case "4":
                    view = new ImgLineWordView(activity, partIndex, i, questionGroup);
                    break;
                case "5":
                case "6":
                    view = new OpenQuestionView(activity, partIndex, i, questionGroup);
                    break;
                default:
                    view = new EssayQuestionView(activity, partIndex, i, questionGroup);
                    break;
            }

            view.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            view.setBackgroundColor(activity.getResources().getColor(R.color.layout_background));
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
