/*
 * Feeds the rows of a choice list shown with results. The caller picks the row kind for the whole
 * list through displayMode, 0 for pictures and 1 for lettered text, and the result view through
 * resultStatus. bindView runs three passes in order: it fills the content for the mode, applies
 * the selection colours, then lays the result styling over them, so the last pass wins where both
 * touch a view. A tap stores the option letter in question.chooseAnswer, informs the listener,
 * records chosenIndex and sets resultStatus to -1; no method here calls notifyDataSetChanged, so
 * the owner must redraw the list.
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

public class ListenChoiceResultAdapter extends LoadingBaseAdapter {

	private BaseActivity activity = null;

	private OnResultAnswerSelectedListener listener = null;

	private String[] answers = null;

	private int chosenIndex = -1;

	/**
	 * Starts at -1, which no pass handles, so until setDisplayMode is called rows are bound with
	 * cleared text and areas left as they were, both hidden on a new row.
	 */
	private int displayMode = -1;

	/**
	 * 0 marks the chosen row right or wrong, 1 highlights the correct row; -1 and other values add
	 * no result styling.
	 */
	private int resultStatus = -1;

	private ResultViewHolder holder = null;

	private PracticeQuestionXML question = null;

	private boolean clickable = true;

	public ListenChoiceResultAdapter(	BaseActivity activity,OnResultAnswerSelectedListener listener) {
		super();
		this.activity = activity;
		this.listener = listener;
	}

	public void setAnswers(String[] answers) {
		this.answers = answers;
	}

	public void setQuestion(PracticeQuestionXML question) {
		this.question = question;
	}

	/**
	 * These setters only store values; the list must be notified afterwards for them to show.
	 */
	public void setChoice(int index) {
		chosenIndex = index;
	}

	public void setResultStatus(int status) {
		resultStatus = status;
	}

	public void setDisplayMode(int mode) {
		displayMode = mode;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	public interface OnResultAnswerSelectedListener {
		void onAnswerSelected(int pos);
	}

	@Override
	public View createView() {
		View layout = View.inflate(activity,R.layout.practice_type_listenchoice7_adapter, null);
		return layout;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void bindView(int position, View view, ViewGroup parent) {
		// The holder and click listeners are created once per row view, so a click reads the row's
		// current position from the tag set on each bind.
		holder = (ResultViewHolder) view.getTag(R.id.practice7_adapter_layout);
		if (CheckUtil.isEmpty(holder)) {
			holder = new ResultViewHolder();
			holder.rootLayout = (RelativeLayout) view
					.findViewById(R.id.practice7_adapter_layout);
			holder.answerLayout = (LinearLayout) view
					.findViewById(R.id.practice_question_answare_lay);
			holder.answerLayout.setVisibility(LinearLayout.GONE);
			holder.answerImage = (ImageView) view
					.findViewById(R.id.practice_question_answare_img);
			holder.answerImage.setVisibility(ImageView.INVISIBLE);
			holder.numberView = (TextView) view
					.findViewById(R.id.practice_question_answare_num);
			holder.answerText = (TextView) view
					.findViewById(R.id.practice_question_answare_text);
			holder.numberView.setText("");
			holder.answerText.setText("");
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
			holder.numberView.setTextColor(activity.getResources().getColor(R.color.black));
			holder.numberView.setBackgroundResource(R.drawable.practice7_shape_bg_black);
			holder.answerText.setTextColor(activity.getResources().getColor(R.color.black));
			holder.imageNumLayout.setBackgroundResource(R.drawable.practice_choose_picture_gray_bg);
			view.setTag(R.id.practice7_adapter_layout, holder);
			holder.imageLayout.setOnClickListener(new OnClickListener() {
				@SuppressLint("ResourceAsColor")
				@Override
				public void onClick(final View view) {
					if (clickable) {
						int pos = (Integer) view.getTag();
						holder.numberImage.setVisibility(ImageView.INVISIBLE);
						question.chooseAnswer = ChoiceQuestionView.optionLabels[pos];
						if (!CheckUtil.isEmpty(listener)) {
							listener.onAnswerSelected(pos);
						}
						chosenIndex = pos;
						// Resetting the result status means the verdict disappears once the list
						// redraws after a change of choice.
						resultStatus = -1;
					}
				}
			});
			holder.answerLayout.setOnClickListener(new OnClickListener() {
				@SuppressLint("ResourceAsColor")
				@Override
				public void onClick(final View view) {
					if (clickable) {
						int pos = (Integer) view.getTag();
						holder.answerImage.setVisibility(ImageView.INVISIBLE);
						question.chooseAnswer = ChoiceQuestionView.optionLabels[pos];
						if (!CheckUtil.isEmpty(listener)) {
							listener.onAnswerSelected(pos);
						}
						chosenIndex = pos;
						resultStatus = -1;
					}
				}
			});
		}
		holder.imageLayout.setTag(position);
		holder.answerLayout.setTag(position);
		// Text is cleared on every bind so a reused row shows nothing stale when displayMode is
		// neither 0 nor 1.
		holder.numberView.setText("");
		holder.answerText.setText("");
		switch (displayMode) {
		case 0:
			holder.answerLayout.setVisibility(LinearLayout.GONE);
			holder.imageLayout.setVisibility(LinearLayout.VISIBLE);
			holder.numberImage.setVisibility(ImageView.INVISIBLE);
			// Picture mode treats every entry as a file name under PracticeModel.PATH_DIR with no
			// suffix check, so all entries must be images.
			holder.pictureView.setBackgroundDrawable(loadDrawable(PracticeModel.PATH_DIR+ answers[position]));
			break;
		case 1:
			holder.answerLayout.setVisibility(LinearLayout.VISIBLE);
			holder.imageLayout.setVisibility(LinearLayout.GONE);
			holder.answerImage.setVisibility(ImageView.INVISIBLE);
			// The position picks the label, e.g. position 1 shows "B"; positions must stay below
			// 8.
			holder.numberView.setText(ChoiceQuestionView.optionLabels[position]);
			holder.answerText.setText(answers[position]);
			break;
		default:
			break;
		}
		switch (displayMode) {
		case 0:
			// Both branches set a frame because row views are reused and would otherwise keep
			// another row's highlight.
			if (position == chosenIndex) {
				holder.imageNumLayout.setBackgroundResource(R.drawable.practice_choose_picture_blue_bg);
			} else {
				holder.imageNumLayout.setBackgroundResource(R.drawable.practice_choose_picture_gray_bg);
			}
			break;
		case 1:
			if (position == chosenIndex) {
				holder.numberView.setTextColor(activity.getResources().getColor(
								R.color.white));
				holder.numberView
						.setBackgroundResource(R.drawable.practice7_shape_bg_blue);
				holder.answerText.setTextColor(activity.getResources()
						.getColor(R.color.default_blue));
			} else {
				holder.numberView.setTextColor(activity.getResources()
						.getColor(R.color.black));
				holder.numberView
						.setBackgroundResource(R.drawable.practice7_shape_bg_black);
				holder.answerText.setTextColor(activity.getResources().getColor(
						R.color.black));
			}
			break;
		default:
			break;
		}
		// Runs last so its colours replace the selection colours where both apply. E.g. mode 1,
		// resultStatus 1, record "C", chosenIndex 0: row 2 turns green with score_blue text, and
		// row 0 keeps the blue selection from the pass above.
		switch (displayMode) {
		case 0:
			switch (resultStatus) {
			case 0:

				// With resultStatus 0 the verdict goes only on the row matching chooseAnswer: yes
				// when chooseAnswer and record map to the same row, e.g. "A" and "A", wrong
				// otherwise.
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
					holder.numberImage.setVisibility(ImageView.INVISIBLE);
				}
				break;
			case 1:
				holder.numberImage.setVisibility(ImageView.INVISIBLE);
				// Only the correct row is restyled; other rows keep their selection frame, so a
				// wrong choice stays blue beside the green answer.
				if (position == ChoiceQuestionView
						.letterToIndex(question.record)) {
					holder.imageNumLayout
							.setBackgroundResource(R.drawable.practice_choose_picture_green_bg);
				}
				break;
			default:
				break;
			}
			break;
		case 1:
			switch (resultStatus) {
			case 0:
				// Same rule for text rows, with the chosen row also forced to the blue label and
				// text so the verdict sits on a highlighted row.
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
				}
				break;
			case 1:
				holder.answerImage.setVisibility(ImageView.INVISIBLE);
				// The correct row turns green with score_blue text while the rest keep the colours
				// from the selection pass.
				if (position == ChoiceQuestionView
						.letterToIndex(question.record)) {
					holder.numberView.setTextColor(activity.getResources()
							.getColor(R.color.white));
					holder.numberView
							.setBackgroundResource(R.drawable.practice7_shape_bg_green);
					holder.answerText.setTextColor(activity.getResources()
							.getColor(R.color.score_blue));
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public int getCount() {
		// setAnswers must have been given a non-null array before the list asks for its count.
		return answers.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw entry: a file name in picture mode, the option text in text mode.
		return answers[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ResultViewHolder {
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
