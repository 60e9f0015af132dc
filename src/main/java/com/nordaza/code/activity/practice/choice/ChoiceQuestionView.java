/*
 * Provides the shared base for choice-question views inside a practice page: subclasses build and
 * bind their own views through the abstract hooks, while this class keeps the answer-text buffer,
 * maps option letters to row positions and reads question data from the hosting activity. The
 * inherited pageIndex picks the sentence and questionIndex picks one question within it. Together
 * they select the model data and decide whether the status getters can report true. Those getters
 * also test the activity's book type, which clearState sets to -1.
 */
package com.nordaza.code.activity.practice.choice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaza.code.activity.practice.widget.PracticeBaseLayout;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.XML.PracticeQuestionXML;
import com.nordaza.code.model.XML.PracticeSentenceXML;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.ktslib.R;

import java.util.List;

public abstract class ChoiceQuestionView extends PracticeBaseLayout {

	/**
	 * Row positions map to these labels by index, so a row position must stay below 8, the length
	 * of this array; letterToIndex maps a label back to its position.
	 */
	protected static final String[] optionLabels = { "A", "B", "C", "D", "E",
			"F", "G", "H" }; // 最多支持8个选项

	protected TextView answerTextView = null;
	protected LinearLayout answerLayout = null;

	protected int questionIndex = 0; // 在题列表中的位置
	public boolean done = false;
	/**
	 * Accumulates each string passed to appendAnswer, in call order.
	 */
	private String inputBuffer = "";

	public ChoiceQuestionView(Context context) {
		super(context);
	}

	public ChoiceQuestionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChoiceQuestionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	abstract protected void initViews();

	abstract public void bindData();

	abstract public void onRecordStart();

	abstract public void onRecordStop();

	abstract public void onPlayStart();

	abstract public void onPlayStop();

	abstract public void onScoreReady();

	abstract public void onReset();

	/**
	 * Maps an option label to its zero-based row, e.g. "C" gives 2. Any other non-null string,
	 * including lowercase "c", keeps the initial 0, the same result as "A". A null letter throws
	 * from the string switch.
	 */
	public static int letterToIndex(String letter) {
		int index = 0;
		switch (letter) {
		case "A":
			index = 0;
			break;
		case "B":
			index = 1;
			break;
		case "C":
			index = 2;
			break;
		case "D":
			index = 3;
			break;
		case "E":
			index = 4;
			break;
		case "F":
			index = 5;
			break;
		case "G":
			index = 6;
			break;
		case "H":
			index = 7;
			break;
		}
		return index;
	}

	// 追加答案文本，答案区域先隐藏
	protected void appendAnswer(String text) {
		// The views are looked up on every call from the inherited contentLayout; answerLayout
		// stays null until this method runs, which is why showAnswer checks it first.
		answerLayout = (LinearLayout) contentLayout
				.findViewById(R.id.practice_answer_layout);
		answerTextView = (TextView) contentLayout
				.findViewById(R.id.practice_answer_layout_text);

		inputBuffer += text;
		answerTextView.setText(inputBuffer);
		// Appending always hides the area, so new text stays out of sight until showAnswer(true)
		// is called.
		answerLayout.setVisibility(View.GONE);
	}

	// 显示答案
	public void showAnswer(boolean shouldShow) {
		// Showing needs a non-empty buffer, so a false flag and an empty buffer both lead to the
		// hide branch; visibility changes only when it differs from the target.
		if (shouldShow && !CheckUtil.isEmpty(inputBuffer)) {
			if (!CheckUtil.isEmpty(answerLayout)
					&& answerLayout.getVisibility() != View.VISIBLE) {
				answerTextView.setText(inputBuffer);
				answerLayout.setVisibility(View.VISIBLE);
			}
		} else if (!CheckUtil.isEmpty(answerLayout)
				&& answerLayout.getVisibility() == View.VISIBLE) {
			answerLayout.setVisibility(View.GONE);
		}
	}

	public static String[] splitAnswers(String answers) {
		// Splits on a literal pipe, so "red|blue|green" gives three entries; empty input gives
		// null rather than an empty array, so callers must check for null.
		return CheckUtil.isEmpty(answers) ? null : answers.split("\\|");
	}

	/**
	 * 获取录音状况
	 */
	public boolean getRecorderStatus() {
		// The status checks apply only when this view's page and question position are the
		// activity's current sentence and question; otherwise each check reports false.
		if (pageIndex == activity.sentenceIndex
				&& questionIndex == activity.questionIndex) {
			// Book types 2, 4 and 41 report true here; 41 also makes getRecorderScoreStatus true,
			// so both getters can hold at once.
			if (activity.getBookType() == 2 || activity.getBookType() == 4
					|| activity.getBookType() == 41) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取录音评分的状态
	 */
	public boolean getRecorderScoreStatus() {
		if (pageIndex == activity.sentenceIndex
				&& questionIndex == activity.questionIndex) {
			if (activity.getBookType() == 41) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取播放音频的状态
	 */
	public boolean getPlayStatus() {
		if (pageIndex == activity.sentenceIndex
				&& questionIndex == activity.questionIndex) {
			// This set of 0, 1 and 7 shares no value with the recorder getters, so for one book
			// type this getter and a recorder getter are never both true.
			if (activity.getBookType() == 0 || activity.getBookType() == 1
					|| activity.getBookType() == 7) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取是否播放刚录的音
	 */
	public boolean getRecorderPlayStatus() {
		if (pageIndex == activity.sentenceIndex
				&& questionIndex == activity.questionIndex) {
			if (activity.getBookType() == 3) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 清除状态
	 */
	public void clearState() {
		// -1 matches none of the book types tested by the four status getters, so all of them
		// return false after this call until the type is set again.
		activity.setBookType(-1);
	}

	public boolean isDone() {
		return done;
	}

	public PracticeQuestionXML getQuestionData() {
		// Looks up the sentence by pageIndex and then the question by questionIndex; either index
		// out of range makes List.get throw.
		return activity.practiceModel.practiceSentenceXMLs
				.get(pageIndex).getPracticeQuestionXMLs().get(questionIndex);
	}

	public List<PracticeQuestionXML> getQuestionList() {
		return activity.practiceModel.practiceSentenceXMLs
				.get(pageIndex).getPracticeQuestionXMLs();
	}

	public PracticeSentenceXML getQuestion(){
		return activity.practiceModel.practiceSentenceXMLs
				.get(pageIndex);
	}

	public Drawable loadDrawable(String url) {
		// The image path is resolved against the library's data folder; a missing bitmap gives a
		// null drawable.
		Bitmap bitmap = activity.loadBitmap(false, KutingshuoLibrary
				.getInstance().getHomeDir() + url);
		return CheckUtil.isEmpty(bitmap) ? null : new BitmapDrawable(bitmap);
	}

	public Bitmap loadBitmap(String url) {
		// Resolves the path the same way as loadDrawable but returns the bitmap as is, so callers
		// must handle a null result themselves.
		Bitmap bitmap = activity.loadBitmap(false, KutingshuoLibrary
				.getInstance().getHomeDir() + url);
		return bitmap;
	}
}
