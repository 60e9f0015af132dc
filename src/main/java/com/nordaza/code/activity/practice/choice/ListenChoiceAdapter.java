/*
 * Feeds the rows of a choice list for one question: each pipe-separated entry of the question's
 * answer string becomes a row, drawn as a picture when the entry ends in ".png" and as a lettered
 * text line otherwise. bindView styles each row from displayMode, showing the selection, a
 * right-or-wrong mark on the chosen row, or the correct row in green. A tap writes the option
 * letter into question.chooseAnswer, calls the listener, switches back to selection mode and
 * records chosenIndex, but draws nothing itself; rows change on the next refresh or setQuestion.
 * Correctness compares chooseAnswer with question.record through letterToIndex.
 */
package com.nordaza.code.activity.practice.choice;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.LoadingBaseAdapter;
import com.nordaza.code.model.XML.PracticeQuestionXML;
import com.nordaza.code.model.entity.PracticeModel;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

public class ListenChoiceAdapter extends LoadingBaseAdapter {

	private BaseActivity activity = null;

	private OnAnswerSelectedListener listener = null;

	private String[] answers = null;

	private PracticeQuestionXML question = null;

	/**
	 * Row drawn as selected in mode 0; -1 matches no row, so nothing is highlighted until a tap or
	 * setChoice.
	 */
	private int chosenIndex = -1;

	private int resultStatus = -1;

	/**
	 * 0 shows the selection, 1 marks the chosen row right or wrong, 2 highlights the correct row;
	 * any other value sets content but leaves row colours as they were.
	 */
	private int displayMode = 0;

	/**
	 * When false, taps on either row area are ignored, so the chosen answer cannot change.
	 */
	private boolean clickable = true;

	private ViewHolder holder = null;

	private List<Boolean> checkedList = new ArrayList<>();

	private boolean enabled = true;

	private int highlightIndex = -1;

	private boolean showAnswers = false;

	public ListenChoiceAdapter(BaseActivity activity,
			OnAnswerSelectedListener listener) {
		super();
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * Stores mode, chosen row and tap permission together without redrawing; call refresh
	 * afterwards to apply them.
	 */
	public void setChoice(int mode, int index, boolean clickable) {
		displayMode = mode;
		chosenIndex = index;
		this.clickable = clickable;
	}

	public void setMode(int mode, boolean clickable) {
		displayMode = mode;
		this.clickable = clickable;
	}

	/**
	 * Fills answers only when none are held yet, so a later question passed here keeps the options
	 * already stored; setQuestionData or setAnswers replaces them. It redraws even when the
	 * question is empty.
	 */
	public void setQuestion(PracticeQuestionXML question) {
		if (!CheckUtil.isEmpty(question)) {
			this.question = question;
			if (!CheckUtil.isEmpty(this.question.answer)
					&& CheckUtil.isEmpty(answers)) {
				answers = this.question.answer.split("\\|");
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Unlike setQuestion, this always re-splits the answer string and does not redraw; answer must
	 * be non-null because split is called on it directly.
	 */
	public void setQuestionData(PracticeQuestionXML question) {
		if (!CheckUtil.isEmpty(question)) {
			this.question = question;
			answers = this.question.answer.split("\\|");
		}
	}

	public void setAnswers(String[] answers) {
		this.answers = answers;
	}

	public void setHighlight(int highlightIndex) {
		this.highlightIndex = highlightIndex;
	}

	public interface OnAnswerSelectedListener {
		void onAnswerSelected(int pos);
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	public void clearChecked() {
		for (int i = 0; i < checkedList.size(); i++) {
			checkedList.set(i, false);
		}
	}

	@Override
	public View createView() {
		// Inflates the same layout as the result adapter; each row holds both a text area and a
		// picture area, and bindView shows one of them.
		View layout = View.inflate(activity,
				R.layout.practice_type_listenchoice7_adapter, null);
		return layout;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void bindView(final int position, View view, ViewGroup parent) {
		// The holder is cached on the row view under the root layout id, so views are looked up
		// and listeners attached only on a row view's first bind.
		holder = (ViewHolder) view.getTag(R.id.practice7_adapter_layout);
		if (CheckUtil.isEmpty(holder)) {
			holder = new ViewHolder();
			holder.rootLayout = (RelativeLayout) view
					.findViewById(R.id.practice7_adapter_layout);
			holder.answerLayout = (LinearLayout) view
					.findViewById(R.id.practice_question_answare_lay);
			// Both areas start hidden and both marks invisible; the bind below reveals the area
			// that matches the entry.
			holder.answerLayout.setVisibility(LinearLayout.GONE);
			holder.answerImage = (ImageView) view
					.findViewById(R.id.practice_question_answare_img);
			holder.answerImage.setVisibility(ImageView.INVISIBLE);
			holder.numberView = (TextView) view
					.findViewById(R.id.practice_question_answare_num);
			holder.answerText = (TextView) view
					.findViewById(R.id.practice_question_answare_text);
			holder.imageLayout = (RelativeLayout) view
					.findViewById(R.id.practice_question_answare_img_lay);
			holder.imageLayout.setVisibility(LinearLayout.GONE);
			holder.imageNumLayout = (LinearLayout) view
					.findViewById(R.id.practice_question_answare_img_num_lay);
			holder.pictureView = (ImageView) view
					.findViewById(R.id.practice_question_answare_img_imageview);
			holder.numberImage = (ImageView) view
					.findViewById(R.id.practice_question_answare_img_num);
			holder.numberImage.setVisibility(ImageView.INVISIBLE);
			holder.numberView.setTextColor(activity.getResources().getColor(
					R.color.black));
			holder.numberView
					.setBackgroundResource(R.drawable.practice7_shape_bg_black);
			holder.answerText.setTextColor(activity.getResources().getColor(
					R.color.black));
			holder.imageNumLayout
					.setBackgroundResource(R.drawable.practice_choose_picture_gray_bg);
			view.setTag(R.id.practice7_adapter_layout, holder);

			// The listeners are set only when the holder is first created; the tags are updated on
			// every bind below, so taps report the row's current position.
			holder.imageLayout.setTag(position);
			holder.imageLayout.setOnClickListener(new OnClickListener() {
				@SuppressLint("ResourceAsColor")
				@Override
				public void onClick(View view) {
					if (clickable) {
						// Returning to selection mode makes the next redraw highlight the tapped
						// row instead of showing a verdict.
						displayMode = 0;
						holder.numberImage.setVisibility(ImageView.GONE);
						int pos = (Integer) view.getTag();
						// A tap on row 2 stores "C", which letterToIndex turns back into 2 when
						// marks are drawn.
						question.chooseAnswer = ChoiceQuestionView.optionLabels[pos];
						if (!CheckUtil.isEmpty(listener)) {
							listener.onAnswerSelected(pos);
						}
						// The click redraws nothing; the new highlight appears after the next
						// refresh or setQuestion.
						chosenIndex = pos;
					}
				}
			});
			holder.answerLayout.setTag(position);
			holder.answerLayout.setOnClickListener(new OnClickListener() {
				@SuppressLint("ResourceAsColor")
				@Override
				public void onClick(View view) {
					if (clickable) {
						int pos = (Integer) view.getTag();
						displayMode = 0;
						holder.answerImage.setVisibility(ImageView.INVISIBLE);
						question.chooseAnswer = ChoiceQuestionView.optionLabels[pos];
						if (!CheckUtil.isEmpty(listener)) {
							listener.onAnswerSelected(pos);
						}
						chosenIndex = pos;
					}
				}
			});
		}
		holder.imageLayout.setTag(position);
		holder.answerLayout.setTag(position);
		// The suffix is tested per entry, so one question can mix picture and text rows; getCount
		// keeps position within the answers array.
		if (answers[position].endsWith(".png")) {
			holder.answerLayout.setVisibility(LinearLayout.GONE);
			holder.imageLayout.setVisibility(LinearLayout.VISIBLE);
			// The picture path is PracticeModel.PATH_DIR followed by the entry, so an entry such
			// as "dog.png" is loaded from that folder.
			holder.pictureView.setBackgroundDrawable(loadDrawable(PracticeModel.PATH_DIR
					+ answers[position]));
			holder.numberImage.setVisibility(ImageView.INVISIBLE);
			if (displayMode == 0) { //显示选择与未选择
				if (position == chosenIndex) {
					holder.imageNumLayout
							.setBackgroundResource(R.drawable.practice_choose_picture_blue_bg);
				} else {
					holder.imageNumLayout
							.setBackgroundResource(R.drawable.practice_choose_picture_gray_bg);
				}
			} else if (displayMode == 1) { //显示对错
				// Only the row the learner chose gets a mark: the yes icon when chooseAnswer and
				// record map to the same row, e.g. "B" and "B" both give 1, otherwise the wrong
				// icon.
				if (position == ChoiceQuestionView
						.letterToIndex(question.chooseAnswer)) {
					holder.numberImage.setVisibility(ImageView.VISIBLE);
					holder.imageNumLayout
							.setBackgroundResource(R.drawable.practice_choose_picture_blue_bg);
					if (ChoiceQuestionView.letterToIndex(question.chooseAnswer) == ChoiceQuestionView
							.letterToIndex(question.record)) {
						holder.numberImage
								.setBackgroundResource(R.mipmap.practice_normal_yes);
					} else {
						holder.numberImage
								.setBackgroundResource(R.mipmap.practice_normal_wrong);
					}
				} else {
					holder.imageNumLayout
							.setBackgroundResource(R.drawable.practice_choose_picture_gray_bg);
					holder.numberImage.setVisibility(ImageView.INVISIBLE);
				}
			} else if (displayMode == 2) { //显示正确答案
				holder.numberImage.setVisibility(ImageView.INVISIBLE);
				// Only the row at letterToIndex(record) turns green; a record letter outside A to
				// H maps to 0, so the first row is then drawn as correct.
				if (position == ChoiceQuestionView
						.letterToIndex(question.record)) {
					holder.imageNumLayout
							.setBackgroundResource(R.drawable.practice_choose_picture_green_bg);
				} else {
					holder.imageNumLayout
							.setBackgroundResource(R.drawable.practice_choose_picture_gray_bg);
				}
			}
		} else {
			holder.numberView.setText("");
			holder.answerText.setText("");
			holder.answerLayout.setVisibility(LinearLayout.VISIBLE);
			holder.imageLayout.setVisibility(LinearLayout.GONE);
			// The label comes from the position, so row 3 shows "D".
			holder.numberView.setText(ChoiceQuestionView.optionLabels[position]);
			holder.answerText.setText(answers[position]);
			holder.answerImage.setVisibility(ImageView.INVISIBLE);
			// Each branch sets every colour because row views are reused and would otherwise keep
			// the previous row's styling.
			if (displayMode == 0) { //显示选择与未选择
				if (position == chosenIndex) {
					holder.numberView.setTextColor(activity.getResources()
							.getColor(R.color.white));
					holder.numberView
							.setBackgroundResource(R.drawable.practice7_shape_bg_blue);
					holder.answerText.setTextColor(activity.getResources()
							.getColor(R.color.default_blue));
				} else {
					holder.numberView.setTextColor(activity.getResources()
							.getColor(R.color.black));
					holder.numberView
							.setBackgroundResource(R.drawable.practice7_shape_bg_black);
					holder.answerText.setTextColor(activity.getResources()
							.getColor(R.color.black));
				}
			} else if (displayMode == 1) {//显示对错
				// Same mark rule as the picture branch, but the chosen row also gets the blue
				// label and text, so selection and verdict show together.
				if (position == ChoiceQuestionView
						.letterToIndex(question.chooseAnswer)) {
					holder.answerImage.setVisibility(ImageView.VISIBLE);
					holder.numberView.setTextColor(activity.getResources()
							.getColor(R.color.white));
					holder.numberView
							.setBackgroundResource(R.drawable.practice7_shape_bg_blue);
					holder.answerText.setTextColor(activity.getResources()
							.getColor(R.color.default_blue));
					if (ChoiceQuestionView.letterToIndex(question.chooseAnswer) == ChoiceQuestionView
							.letterToIndex(question.record)) {
						holder.answerImage
								.setBackgroundResource(R.mipmap.practice_normal_yes);
					} else {
						holder.answerImage
								.setBackgroundResource(R.mipmap.practice_normal_wrong);
					}
				} else {
					holder.answerImage.setVisibility(ImageView.INVISIBLE);
					holder.numberView.setTextColor(activity.getResources()
							.getColor(R.color.black));
					holder.numberView
							.setBackgroundResource(R.drawable.practice7_shape_bg_black);
					holder.answerText.setTextColor(activity.getResources()
							.getColor(R.color.black));
				}
			} else if (displayMode == 2) { //显示正确答案
				holder.answerImage.setVisibility(ImageView.INVISIBLE);
				// The correct row is drawn green with score_blue text; every other row, including
				// a wrong choice, goes back to black.
				if (position == ChoiceQuestionView
						.letterToIndex(question.record)) {
					holder.numberView.setTextColor(activity.getResources()
							.getColor(R.color.white));
					holder.numberView
							.setBackgroundResource(R.drawable.practice7_shape_bg_green);
					holder.answerText.setTextColor(activity.getResources()
							.getColor(R.color.score_blue));
				} else {
					holder.numberView.setTextColor(activity.getResources()
							.getColor(R.color.black));
					holder.numberView
							.setBackgroundResource(R.drawable.practice7_shape_bg_black);
					holder.answerText.setTextColor(activity.getResources()
							.getColor(R.color.black));
				}
			}
		}
	}

	@Override
	public int getCount() {
		// With no answers the count is 0, so the list never asks bindView to read from a null
		// array.
		return CheckUtil.isEmpty(answers) ? 0 : answers.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the Integer 0 instead of an entry when answers is empty; otherwise the entry
		// string.
		return CheckUtil.isEmpty(answers) ? 0 : answers[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		public RelativeLayout rootLayout = null;
		public LinearLayout answerLayout = null;
		public ImageView answerImage = null;
		public TextView numberView = null;
		public TextView answerText = null;

		public LinearLayout imageNumLayout = null;
		public RelativeLayout imageLayout = null;
		public ImageView numberImage = null;
		public ImageView pictureView = null;

	}

}
