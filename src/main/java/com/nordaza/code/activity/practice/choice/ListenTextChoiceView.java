/*
 * Shows a listening question whose options, text or pictures, sit in an `XListView` driven by
 * `ListenChoiceResultAdapter`. The options come from splitting the question's `answer` on "|".
 * Tapping one stores its label from `optionLabels` as `chooseAnswer`, with a score of 100 or 0
 * against `record`. After submission the list shows either the learner's pick (result status 0) or
 * the locked reference answer (status 1). A second set of methods builds a `ListenChoiceAdapter`
 * and switches it between display modes 0, 1 and 2 in the same way.
 */
package com.nordaza.code.activity.practice.choice;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaza.code.activity.practice.PracticeSentenceActivity;
import com.nordaza.code.activity.practice.widget.PracticeAnswerCallback;
import com.nordaza.code.activity.practice.widget.PracticePageCallback;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.Library;
import com.nordaza.code.model.entity.PracticeModel;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.code.widget.XListView;
import com.nordaza.ktslib.R;

public class ListenTextChoiceView extends ChoiceQuestionView {

	/** 问题 */
	private TextView titleText = null;
	/** 选项列表视图 */
	private XListView optionList = null;
	/** 按显示模式设置选中状态的选项适配器 */
	public ListenChoiceAdapter pictureAdapter = null;
	/** 题目layout */
	private RelativeLayout titleLayout = null;

	/** 选项适配器，可显示图片或文字选项 */
	private ListenChoiceResultAdapter textAdapter = null;

	private boolean autoSelect = true;

	/**
	 * The answer callback argument is stored as `answerCallback` and the page callback as
	 * `callback`.
	 */
	public ListenTextChoiceView(PracticeSentenceActivity activity,
			int pageIndex, int questionIndex, PracticeAnswerCallback callback,
			PracticePageCallback pageCallback) {
		super(activity);
		this.activity = activity;
		this.pageIndex = pageIndex;
		this.questionIndex = questionIndex;

		this.callback = pageCallback;
		this.answerCallback = callback;

		// done is assigned before initViews, whose onScoreReady reads it.
		if (this.activity.isSharedAudio(pageIndex, questionIndex)) {
			done = true;
		} else {
			done = false;
		}
		initViews();
	}

	@Override
	protected void initViews() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Both branches inflate the same layout, so the width check does not change which layout
		// is used.
		if (KutingshuoLibrary.getInstance().displayMetrics.widthPixels >= 1500) {
			contentLayout = (RelativeLayout) LayoutInflater
					.from(activity)
					.inflate(R.layout.practice_type_listenchoice7, null);
		} else {
			contentLayout = (RelativeLayout) LayoutInflater
					.from(activity)
					.inflate(R.layout.practice_type_listenchoice7, null);
		}

		RelayoutViewTool.relayoutViewWithScale(contentLayout, Library.widthScale);

		addView(contentLayout, params);
		setGravity(Gravity.TOP);

		titleText = (TextView) contentLayout
				.findViewById(R.id.practice_question_title);
		titleLayout = (RelativeLayout) contentLayout
				.findViewById(R.id.practice_question_title7_lay);
		
		optionList = (XListView) contentLayout
				.findViewById(R.id.practice_question7_list);

		titleText.setText("");
		// An empty question hides the title instead of showing a blank line.
		if (!CheckUtil.isEmpty(getQuestionData().question)) {
			titleText.setText(getQuestionData().question);
		} else {
			titleText.setVisibility(View.GONE);
		}
		// `bindData` works on `textAdapter`, so the adapter must exist first. `onScoreReady` then
		// reports the initial button states.
		setupTextAdapter();
		bindData();
		onScoreReady();
	}

	private void setupTextAdapter() {
		textAdapter = new ListenChoiceResultAdapter(activity,
				new ListenChoiceResultAdapter.OnResultAnswerSelectedListener() {
					@Override
					public void onAnswerSelected(int lastSelected) {
						// Stores the option's label, not its index; `letterToIndex` turns it back
						// into an index when a pick is restored. Selecting any option reruns the
						// comparison with `record`.
						getQuestionData().chooseAnswer = optionLabels[lastSelected];
						if (getQuestionData().chooseAnswer
								.compareTo(getQuestionData().record) == 0) {
							getQuestionData().score = 100;
						} else {
							getQuestionData().score = 0;
						}
						getQuestionData().needUpdate = 1;
						textAdapter.notifyDataSetChanged();
					}
				});

		// The bar is escaped because `split` takes a regex. For example, "a.png|b.png|c.png" gives
		// three options. Only the first option's ".png" suffix picks picture mode 0 over text mode
		// 1.
		String[] answers = getQuestionData().answer.split("\\|");
		textAdapter.setAnswers(answers);
		// 0 显示图片选项，1 显示文字选项
		if (answers[0].endsWith(".png")) {
			textAdapter.setDisplayMode(0);
		} else {
			textAdapter.setDisplayMode(1);
		}

		// Restores an earlier pick so that returning to the page keeps it highlighted.
		if (!CheckUtil.isEmpty(getQuestionData().chooseAnswer)) {
			textAdapter.setChoice(letterToIndex(getQuestionData().chooseAnswer));
		}
		textAdapter.setQuestion(getQuestionData());

		textAdapter.setClickable(true);
		optionList.setAdapter(textAdapter);
		optionList.setPullRefreshEnable(false);
	}

	private void refreshTextAnswer() {
		// Acts only after submission. A learner with no pick gets choice -1 and status -1, and the
		// list stays clickable. The reference view needs a non-empty `record`; otherwise the
		// adapter is left unchanged.
		if (PracticeModel.isMyAnswer >= 1) {
			if (getQuestionData().isMyAnswer) {
				if (!CheckUtil.isEmpty(textAdapter)) {
					if (!CheckUtil.isEmpty(getQuestionData().chooseAnswer)) {

						textAdapter
								.setChoice(letterToIndex(getQuestionData().chooseAnswer));
						textAdapter.setResultStatus(0);

					} else {
						textAdapter.setChoice(-1);

						textAdapter.setResultStatus(-1);

					}
					textAdapter.setClickable(true);
					textAdapter.notifyDataSetChanged();
				}
			} else {
				if (!CheckUtil.isEmpty(textAdapter)) {
					if (!CheckUtil.isEmpty(getQuestionData().record)) {
						textAdapter.setChoice(letterToIndex(getQuestionData().record));
						// Status 1 with clicks turned off shows `record` as a fixed reference
						// answer.
						textAdapter.setResultStatus(1);
						textAdapter.setClickable(false);
						textAdapter.notifyDataSetChanged();
					}
				}
			}
		}

	}



	/**
	 * Replaces the list's adapter with a `ListenChoiceAdapter` that scores taps the same way as
	 * the text adapter. `displayMode`, the selected index and the clickable flag are passed
	 * straight to `setChoice`.
	 */
	private void setupPictureAdapter(final int displayMode,
			int lastSelectedItemIndex, boolean clickable) {
		pictureAdapter = new ListenChoiceAdapter(activity,
				new ListenChoiceAdapter.OnAnswerSelectedListener() {
					@Override
					public void onAnswerSelected(int lastSelected) {
						getQuestionData().chooseAnswer = optionLabels[lastSelected];
						if (getQuestionData().chooseAnswer
								.compareTo(getQuestionData().record) == 0) {
							getQuestionData().score = 100;
						} else {
							getQuestionData().score = 0;
						}
						getQuestionData().needUpdate = 1;
						pictureAdapter.notifyDataSetChanged();
					}
				});
		pictureAdapter.setQuestion(getQuestionData());
		pictureAdapter.setChoice(displayMode, lastSelectedItemIndex, clickable);
		optionList.setAdapter(pictureAdapter);
		optionList.setPullRefreshEnable(false);
	}

	private void showSavedPicture() {
		// Before submission, reuses the existing picture adapter in mode 0 when there is one.
		// Without one, it builds a new adapter, in mode 0 if a pick exists and in mode -1 if none
		// does.
		if (PracticeModel.isMyAnswer <= 0) {
			if (!CheckUtil.isEmpty(getQuestionData().chooseAnswer)) {
				if (!CheckUtil.isEmpty(pictureAdapter)) {
					pictureAdapter.setChoice(0,
							letterToIndex(getQuestionData().chooseAnswer), true);
					pictureAdapter.notifyDataSetChanged();
				} else {
					setupPictureAdapter(0,
							letterToIndex(getQuestionData().chooseAnswer), true);
				}
			} else {
				if (!CheckUtil.isEmpty(pictureAdapter)) {
					pictureAdapter.setChoice(0, -1, true);
					pictureAdapter.notifyDataSetChanged();
				} else {
					setupPictureAdapter(-1, -1, true);
				}
			}
		}
	}

	private void refreshPictureAnswer() {
		// After submission, mode 1 shows the learner's answer and stays clickable, while mode 2
		// shows the reference answer with clicks off. Both pass index -1, so the adapter takes the
		// pick from the question data set by `setQuestion`.
		if (PracticeModel.isMyAnswer >= 1) {
			if (getQuestionData().isMyAnswer) {
				if (!CheckUtil.isEmpty(pictureAdapter)
						&& !CheckUtil.isEmpty(getQuestionData().chooseAnswer)) {
					pictureAdapter.setChoice(1, -1, true);
					pictureAdapter.refresh();
				} else {

					String chooseAnswer = getQuestionData().chooseAnswer;
					// 是否已做过
					if (!CheckUtil.isEmpty(getQuestionData().chooseAnswer)) {
						setupPictureAdapter(1, -1, true);
					} else {
						setupPictureAdapter(0, -1, true);
					}
				}
			} else {
				if (!CheckUtil.isEmpty(pictureAdapter)) {
					pictureAdapter.setChoice(2, -1, false);
					pictureAdapter.refresh();
				} else {
					setupPictureAdapter(2, -1, false);
				}
			}
		}

	}

	@Override
	public void bindData() {
		refreshTextAnswer();

		// When nothing is submitted or chosen, this clears any selection and result marks and
		// keeps the list clickable.
		if (PracticeModel.isMyAnswer <= 0
				&& CheckUtil.isEmpty(getQuestionData().chooseAnswer)) {
			if (!CheckUtil.isEmpty(textAdapter)) {
				textAdapter.setClickable(true);
				textAdapter.setChoice(-1);
				textAdapter.setResultStatus(-1);
				textAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onRecordStop() {
		if (getRecorderStatus()) {
		}
	}

	@Override
	public void onPlayStart() {
		if (getPlayStatus()) {
		}
	}

	@Override
	public void onPlayStop() {
		if (getRecorderPlayStatus()) {
		}
	}

	@Override
	public void onScoreReady() {
		// The sentence, speaking, reading and reference buttons are always reported disabled.
		// Recording is enabled unless there is no mp3 and `done` is false, and "my answer" is
		// enabled only after submission.
		answerCallback.onSentenceScored(false, 0, "重做");
		answerCallback.onSpeakingScored(false, 0, "");
		answerCallback.onReadingScored(false, 0, "");
		answerCallback.onAnswerChecked(false, 0, "参考答案");

		if (CheckUtil.isEmpty(getQuestionData().mp3) && !isDone()) {
			answerCallback.onRecordingScored(false, 0, "");
		} else {
			answerCallback.onRecordingScored(true, 0, "");
		}
		if (PracticeModel.isMyAnswer >= 1) {
			answerCallback.onAnswerSubmitted(true, 0, "我的答案");
		} else {
			answerCallback.onAnswerSubmitted(false, 0, "");
		}
	}

	@Override
	public void onRecordStart() {

	}

	@Override
	public void onReset() {

	}
}
