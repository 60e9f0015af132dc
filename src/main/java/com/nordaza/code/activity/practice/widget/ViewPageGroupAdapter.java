/*
 * Pages through one PracticeSentenceView per entry in activity.practiceModel.practiceSentenceXMLs,
 * built by initPages and reused for the adapter's life. instantiateItem detaches a cached view
 * from any old parent and adds it to the pager, destroyItem leaves views alone, and
 * getItemPosition returning POSITION_NONE makes every notifyDataSetChanged rebuild all pages from
 * the cache. The page methods forward pause, stop, resume, end, show and reload to the view at a
 * sentence index, so initPages must run first: before it pageViews is empty and those lookups
 * throw.
 */
package com.nordaza.code.activity.practice.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nordaza.code.activity.practice.PracticeSentenceActivity;
import com.nordaza.code.util.CheckUtil;

import java.util.ArrayList;
import java.util.List;

public class ViewPageGroupAdapter extends PagerAdapter {
	/**
	 * Index i holds the view for sentence i; views are only appended, so a second initPages adds
	 * another set after the first while lookups keep returning the first set.
	 */
	private List<PracticeSentenceView> pageViews = new ArrayList<PracticeSentenceView>();
	private PracticeSentenceActivity activity = null;
	private PracticePageCallback callback = null;

	public ViewPageGroupAdapter(PracticeSentenceActivity activity, PracticePageCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	public void onPageSelected(int pageIndex) {
		// Only the upper bound is checked here and in the methods below, so callers must pass an
		// index of 0 or more.
		if (pageIndex <= activity.practiceModel.practiceSentenceXMLs.size() - 1) {
			if (!CheckUtil.isEmpty(pageViews)) {
				pageViews.get(pageIndex).onPageSelected();
			}
		}
		notifyDataSetChanged();
	}

	public void pausePage(int pageIndex) {
		if (pageIndex <= activity.practiceModel.practiceSentenceXMLs.size() - 1) {
			pageViews.get(pageIndex).resetButtons();
			pageViews.get(pageIndex).updateStates();
		}
	}

	public void stopPage(int pageIndex) {
		if (pageIndex <= activity.practiceModel.practiceSentenceXMLs.size() - 1) {
			pageViews.get(pageIndex).resetButtons();
		}
	}

	public void resumePage(int pageIndex) {
		if (pageIndex <= activity.practiceModel.practiceSentenceXMLs.size() - 1) {
			pageViews.get(pageIndex).refreshButtons();
		}
	}

	public void endPage(int pageIndex) {
		if (pageIndex <= activity.practiceModel.practiceSentenceXMLs.size() - 1) {
			pageViews.get(pageIndex).resetRecordingViews();
		}
	}

	public void resetCurrentPage() {
		// Uses the static PracticeSentenceActivity.sentenceIndex rather than an argument, with no
		// range check.
		pageViews.get(PracticeSentenceActivity.sentenceIndex).updatePageState();
		pageViews.get(PracticeSentenceActivity.sentenceIndex).refreshButtons();
	}

	public void showPage(int pageIndex) {
		// Unlike the other page methods, this one also returns quietly when the model or its
		// sentence list is empty.
		if (!CheckUtil.isEmpty(activity.practiceModel) && !CheckUtil.isEmpty(activity.practiceModel.practiceSentenceXMLs)) {
			if (pageIndex <= activity.practiceModel.practiceSentenceXMLs.size() - 1) {
				pageViews.get(pageIndex).refreshIfUnhandled();
			}
		}
	}

	public void reloadPage(int pageIndex) {
		if (pageIndex <= activity.practiceModel.practiceSentenceXMLs.size() - 1) {
			pageViews.get(pageIndex).onPageSelected();
			pageViews.get(pageIndex).refreshButtons();
		}
	}

	public void reloadAllPages() {
		for (int i = 0; i < activity.practiceModel.practiceSentenceXMLs.size(); i++) {
			pageViews.get(i).onPageSelected();
			pageViews.get(i).refreshButtons();
		}
	}

	public void initPages() {
		createPages();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (CheckUtil.isEmpty(activity.practiceModel.practiceSentenceXMLs)) {
			return null;
		} else {
			// The modulo keeps the lookup in range; with 3 sentences position 4 maps to view 1.
			PracticeSentenceView pageView = pageViews.get(position % activity.practiceModel.practiceSentenceXMLs.size());
			ViewGroup parent = (ViewGroup) pageView.getParent();
			// A view can have only one parent, and addView throws IllegalStateException for a view
			// still attached elsewhere.
			if (!CheckUtil.isEmpty(parent)) {
				parent.removeView(pageView);
			}
			attachPage(position, pageView);
			container.addView(pageView);
			return pageView;
		}
	}

	/**
	 * Nothing is removed here; the next instantiateItem for the view detaches it from its old
	 * parent.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	private void createPages() {
		if (!CheckUtil.isEmpty(activity.practiceModel.practiceSentenceXMLs)) {
			for (int i = 0; i < activity.practiceModel.practiceSentenceXMLs.size(); i++) {
				PracticeSentenceView layoutView = new PracticeSentenceView(activity, i, callback);
				layoutView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				pageViews.add(layoutView);
			}
		}
	}

	private void attachPage(int index, PracticeSentenceView layoutView) {
	}

	@Override
	public int getCount() {
		return !CheckUtil.isEmpty(activity.practiceModel.practiceSentenceXMLs) ? activity.practiceModel.practiceSentenceXMLs.size() : 0;
	}
}
