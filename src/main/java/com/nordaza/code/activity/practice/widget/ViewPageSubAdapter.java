/*
 * Pages through the questions of one sentence, the one at sentenceIndex in
 * activity.practiceModel.practiceSentenceXMLs, with a ChoiceQuestionView built per question by
 * createPageView according to the question's type. refreshPages must run before the page methods,
 * which call a view's onScoreReady, onRecordStart, onReset, showAnswer and bindData in set orders.
 * For sentences that isGroupedPage marks as grouped, every page method acts on view 0 whatever
 * index it is given. As in the outer adapter, views are cached and re-added by instantiateItem,
 * and POSITION_NONE makes each notifyDataSetChanged rebuild all pages.
 */
package com.nordaza.code.activity.practice.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nordaza.code.activity.practice.PracticeSentenceActivity;
import com.nordaza.code.activity.practice.choice.ChoiceQuestionView;
import com.nordaza.code.activity.practice.choice.GroupQuestionView;
import com.nordaza.code.activity.practice.choice.ImageLineMatchView;
import com.nordaza.code.activity.practice.choice.ListenPictureChoiceView;
import com.nordaza.code.activity.practice.choice.ListenTextChoiceView;
import com.nordaza.code.activity.practice.choice.ReadSentenceQuestion;
import com.nordaza.code.activity.practice.choice.SayAndAnswerQuestion;
import com.nordaza.code.model.XML.PracticeQuestionXML;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ViewPageSubAdapter extends PagerAdapter {
	/**
	 * Index i holds the view for question i; refreshPages only appends, so calling it twice leaves
	 * the first set at the front.
	 */
	private List<ChoiceQuestionView> pageViews = new ArrayList<ChoiceQuestionView>();
	private PracticeSentenceActivity activity = null; // activity
	private PracticePageCallback callback = null;
	private PracticeAnswerCallback answerCallback = null;
	private int sentenceIndex = 0;

	public ViewPageSubAdapter(PracticeSentenceActivity activity, PracticePageCallback callback, int index, PracticeAnswerCallback answerCallback) {
		super();
		this.activity = activity;
		this.sentenceIndex = index;
		this.callback = callback;
		this.answerCallback = answerCallback;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	/**
	 * Calls onScoreReady before bindData, while resetPage and releasePage bind first.
	 */
	public void startPage(int questionIndex) {
		if (!CheckUtil.isEmpty(pageViews)) {
			if (isGroupedPage(questionIndex)) {
				pageViews.get(0).onScoreReady();
				pageViews.get(0).bindData();
			} else {
				// Only the upper bound is checked; a negative index throws from the list.
				if (questionIndex <= getQuestions().size() - 1) {
					pageViews.get(questionIndex).onScoreReady();
					pageViews.get(questionIndex).bindData();
				}
			}
		}
	}

	public void pausePage(int questionIndex) {
		if (!CheckUtil.isEmpty(pageViews)) {
			if (isGroupedPage(questionIndex)) {
				pageViews.get(0).onRecordStart();
				pageViews.get(0).bindData();
			} else {
				if (questionIndex <= getQuestions().size() - 1) {
					pageViews.get(questionIndex).onRecordStart();
					pageViews.get(questionIndex).bindData();
				}
			}
		}
	}

	/**
	 * After showAnswer, notifyDataSetChanged rebuilds every page because getItemPosition returns
	 * POSITION_NONE; with pageViews empty nothing happens at all.
	 */
	public void setPageEditable(int questionIndex, boolean isEditable) {
		if (!CheckUtil.isEmpty(pageViews)) {
			if (isGroupedPage(questionIndex)) {
				pageViews.get(0).showAnswer(isEditable);
			} else {
				if (questionIndex <= getQuestions().size() - 1) {
					pageViews.get(questionIndex).showAnswer(isEditable);
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Order is onReset, bindData, then onScoreReady, so the view is bound again after its reset.
	 */
	public void resetPage(int questionIndex) {
		if (!CheckUtil.isEmpty(pageViews)) {
			if (isGroupedPage(questionIndex)) {
				pageViews.get(0).onReset();
				pageViews.get(0).bindData();
				pageViews.get(0).onScoreReady();
			} else {
				if (questionIndex <= getQuestions().size() - 1) {
					pageViews.get(questionIndex).onReset();
					pageViews.get(questionIndex).bindData();
					pageViews.get(questionIndex).onScoreReady();
				}
			}
		}
	}
	
	/**
	 * True when the sentence type equals "9", "3" or "15" (compareTo giving 0 means equal
	 * strings); the result depends only on sentenceIndex.
	 */
	public boolean isGroupedPage(int questionIndex){
		return activity.practiceModel.practiceSentenceXMLs.get(sentenceIndex).type.compareTo("9") == 0
				|| activity.practiceModel.practiceSentenceXMLs.get(sentenceIndex).type.compareTo("3") == 0 || activity.practiceModel.practiceSentenceXMLs.get(sentenceIndex).type.compareTo("15") == 0;
	}

	public void releasePage(int questionIndex) {
		if (!CheckUtil.isEmpty(pageViews)) {
			if (isGroupedPage(questionIndex)) {
				pageViews.get(0).bindData();
				pageViews.get(0).onScoreReady();
			} else {
				if (questionIndex <= getQuestions().size() - 1) {
					if (!CheckUtil.isEmpty(pageViews)) {
						pageViews.get(questionIndex).bindData();
						pageViews.get(questionIndex).onScoreReady();
					}
				}
			}
		}
	}

	/**
	 * Appends a new view per question without clearing pageViews.
	 */
	public void refreshPages() {
		createPages();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (CheckUtil.isEmpty(getQuestions())) {
			return null;
		} else {
			// When getCount is 1 for a type "9" or "3" sentence, only position 0 is asked for and
			// it maps to view 0.
			ChoiceQuestionView pageView = pageViews.get(position % getQuestions().size());
			ViewGroup parent = (ViewGroup) pageView.getParent();
			if (!CheckUtil.isEmpty(parent)) {
				parent.removeView(pageView);
			}
			attachPage(position, pageView);
			container.addView(pageView);
			return pageView;
		}
	}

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
		if (!CheckUtil.isEmpty(getQuestions())) {
			for (int i = 0; i < getQuestions().size(); i++) {
				// For a type createPageView does not list it returns null, and setLayoutParams
				// here then throws NullPointerException.
				ChoiceQuestionView layoutView = createPageView(sentenceIndex, i);
				layoutView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				pageViews.add(layoutView);
			}
		}
	}

	/**
	 * Chooses the view class from the question's type string: "1", "2", "5" and "6" use
	 * ReadSentenceQuestion, "3" and "14" share GroupQuestionView, and "4", "7", "11" and "15" each
	 * have their own view; any other type shows a toast with the type and returns null.
	 */
	public ChoiceQuestionView createPageView(int sentenceIndex, int i) {
		ChoiceQuestionView layoutView = null;
		String type = activity.practiceModel.practiceSentenceXMLs.get(sentenceIndex).getPracticeQuestionXMLs().get(i).type;
		switch (type) {
		case "5":
		case "1":
		case "6":
		case "2":
			layoutView = new ReadSentenceQuestion(activity, sentenceIndex, i, answerCallback, callback);
			break;
		case "4":
			layoutView = new ListenTextChoiceView(activity, sentenceIndex, i, answerCallback, callback);
			break;
		case "15":
			layoutView = new ListenPictureChoiceView(activity, sentenceIndex, i, answerCallback, callback);
			break;
		case "7":
			layoutView = new SayAndAnswerQuestion(activity, sentenceIndex, i, answerCallback, callback);
			break;
		case "14":
		case "3":
			layoutView = new GroupQuestionView(activity, sentenceIndex, i, answerCallback, callback);
			break;
		case "11":
			layoutView = new ImageLineMatchView(activity, sentenceIndex, i, answerCallback, callback);
			break;
		default:
			ToastUtil.toast("TYPE" + activity.practiceModel.practiceSentenceXMLs.get(sentenceIndex).getPracticeQuestionXMLs().get(i).type);
			break;
		}
		return layoutView;
	}

	private void attachPage(int index, ChoiceQuestionView layoutView) {
	}

	@Override
	public int getCount() {
		if (!CheckUtil.isEmpty(activity.practiceModel) && !CheckUtil.isEmpty(activity.practiceModel.practiceSentenceXMLs)) {
		}
		// A sentence of type "9" or "3" shows as one page; any other shows one page per question,
		// or 0 when CheckUtil finds no questions, so type "3" with 4 questions gives 1 and type
		// "7" with 4 questions gives 4.
		return !CheckUtil.isEmpty(activity.practiceModel) && !CheckUtil.isEmpty(activity.practiceModel.practiceSentenceXMLs)
				&& activity.practiceModel.practiceSentenceXMLs.size() > sentenceIndex
				&& (activity.practiceModel.practiceSentenceXMLs.get(sentenceIndex).type.compareTo("9") == 0
				|| activity.practiceModel.practiceSentenceXMLs.get(sentenceIndex).type.compareTo("3") == 0) ? 1 : !CheckUtil.isEmpty(getQuestions()) ? getQuestions().size() : 0;
	}

	/**
	 * Returns null when the model or sentence list is empty or sentenceIndex is past its end, so a
	 * caller must check the result before calling size().
	 */
	private List<PracticeQuestionXML> getQuestions() {
		return !CheckUtil.isEmpty(activity.practiceModel) && !CheckUtil.isEmpty(activity.practiceModel.practiceSentenceXMLs)
				&& activity.practiceModel.practiceSentenceXMLs.size() > sentenceIndex ? activity.practiceModel.practiceSentenceXMLs.get(sentenceIndex)
				.getPracticeQuestionXMLs() : null;
	}

}
