/*
 * Shows a fill-in-the-blank question whose text marks blanks with "___" and lets the user fill
 * them in order by tapping options from a ChoiceAnswerAdapter. Each tap puts the option,
 * underlined in blue, in the first remaining blank and appends it to chosenAnswers, which is
 * copied into chooseAnswer as '|'-joined text. Once as many options are chosen as record has '|'
 * parts, computeScore compares them by position with chooseResultList. onRecordStart clears
 * everything for a new attempt, and PracticeModel.isMyAnswer decides whether a saved answer, the
 * record or an empty question is shown.
 */
package com.nordaza.code.activity.practice.choice;

import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaza.code.activity.practice.PracticeSentenceActivity;
import com.nordaza.code.activity.practice.widget.PracticeAnswerCallback;
import com.nordaza.code.activity.practice.widget.PracticePageCallback;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.entity.PracticeModel;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.ktslib.R;

public class GroupQuestionView extends ChoiceQuestionView {

	private TextView questionText = null;

	private RelativeLayout optionLayout = null;
	private ListView optionList = null;

	/**
	 * True until fillAnswer has copied the displayed question text into showString; set back to
	 * true whenever the plain question text is shown again.
	 */
	private boolean firstLoad = true;

	private String showString = "";

	private ChoiceAnswerAdapter choiceAdapter = null;

	private String selectedOption = "";
	private String selectedHtml = "";

	/**
	 * Number of '|' parts in record, i.e. blanks to fill before scoring; -1 without a record,
	 * which stops recordChoice from recording anything.
	 */
	private int recordCount = -1;

	private boolean reset = false;

	/**
	 * Options chosen so far in this attempt, e.g. "a|" after one tap of two.
	 */
	private String chosenAnswers = "";

	private int chosenCount = 0;

	private int spareCounter = 0;

	private int spareIndex = 0;

	public GroupQuestionView(PracticeSentenceActivity activity, int pageIndex,
			int questionIndex, PracticeAnswerCallback answerCallback,
			PracticePageCallback callback) {
		super(activity);
		this.activity = activity;
		this.pageIndex = pageIndex;
		this.questionIndex = questionIndex;
		this.callback = callback;
		this.answerCallback = answerCallback;

		initViews();
	}

	@Override
	protected void initViews() {
		LinearLayout.LayoutParams lyparam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if (KutingshuoLibrary.getInstance().displayMetrics.widthPixels >= 1500) {
			contentLayout = (RelativeLayout) LayoutInflater.from(activity)
					.inflate(R.layout.practice_type_chooseword15, null);
		} else {
			contentLayout = (RelativeLayout) LayoutInflater.from(activity)
					.inflate(R.layout.practice_type_chooseword15, null);
		}
		this.addView(contentLayout, lyparam);
		this.setGravity(Gravity.TOP);

		optionLayout = (RelativeLayout) contentLayout
				.findViewById(R.id.practice_chooseword15_lay);
		questionText = (TextView) contentLayout
				.findViewById(R.id.practice_chooseword15_question);
		questionText.setMovementMethod(ScrollingMovementMethod.getInstance());
		optionList = (ListView) contentLayout
				.findViewById(R.id.practice_chooseword15_answer_listview);

		// Parsed here so computeScore has reference answers even when no adapter has parsed them.
		if (!CheckUtil.isEmpty(getQuestionData().record)
				&& CheckUtil.isEmpty(getQuestionData().chooseResultList)) {
			getQuestionData().chooseResultList = getQuestionData().record
					.split("\\|");
		}

		// Order matters: recordCount must be set before any tap, and restoreState builds the
		// adapter only when isMyAnswer <= 0; otherwise bindData, through applyMyAnswerState,
		// builds it.
		onScoreReady();
		getRecordLength();
		restoreState();
		bindData();
	}

	private void getRecordLength() {
		if (!CheckUtil.isEmpty(getQuestionData().record)) {
			recordCount = getQuestionData().record.split("\\|").length;
		} else {
			recordCount = -1;
		}

	}

	/**
	 * Builds a new adapter on each call. Its listener fills the next blank and refreshes the rows
	 * so the tapped option turns gray.
	 */
	public void setListAdapter(boolean isEnable) {
		if (!CheckUtil.isEmpty(getQuestionData())) {
			choiceAdapter = new ChoiceAnswerAdapter(activity,
					new ChoiceAnswerAdapter.OnChoiceListener() {

						@Override
						public boolean onChoiceSelected(int position) {
							selectedOption = getQuestionData().chooseAnswerList[position];
							selectedHtml = fillAnswer(selectedOption);
							questionText.setText(Html.fromHtml(selectedHtml));
							choiceAdapter.notifyDataSetChanged();
							return false;
						}
					});
			choiceAdapter.setQuestionData(getQuestionData());
			choiceAdapter.setEnabled(isEnable);
			optionList.setAdapter(choiceAdapter);
		}
	}

	/**
	 * Works on showString, which after the first call holds the text filled so far, so each call
	 * fills only the first "___" still present. The padding keeps a blank at either end as its own
	 * split piece. Example: "  I ___ to ___  " splits into "  I ", " to ", "  ", and "go" gives "
	 * I <u>go</u> to ___  ".
	 */
	private String fillAnswer(String answer) {
		recordChoice(answer);
		if (firstLoad) {
			showString = questionText.getText().toString().trim();
			showString = "  " + showString + "  ";
			firstLoad = false;
		}
		String[] strArr = showString.split("___");
		String retStr = "";
		for (int i = 0; i < strArr.length; i++) {
			if (i == 0) {
				String addU = "";
				addU = "<u><font color='#0099FF'>" + answer + "</font></u>";
				retStr += strArr[i] + addU;
			} else if (i == strArr.length - 1) {
				retStr += strArr[i];
			} else {
				retStr += strArr[i] + "___";
			}

		}
		showString = retStr;
		return retStr;
	}

	/**
	 * 记录提交的答案
	 * 
	 * @param chooseStr
	 *            所选的元素
	 */
	private void recordChoice(String chooseStr) {
		// Records only while fewer than recordCount choices exist. The last blank (chosenCount ==
		// recordCount - 1) is appended without a trailing '|', then scored. Example: recordCount
		// 2, taps "a" then "b" give "a|" then "a|b" and a score.
		if (chosenCount < recordCount) {
			if (chosenCount != recordCount - 1) {
				chosenAnswers += chooseStr + "|";

				getQuestionData().chooseAnswer = chosenAnswers;
			} else {
				chosenCount = recordCount - 1;

				chosenAnswers += chooseStr;

				getQuestionData().chooseAnswer = chosenAnswers;

				double score = computeScore();

				// The percentage is truncated, e.g. 1 of 3 correct is 33.33 and stores 33.
				getQuestionData().score = (int) score;

				// Marks the attempt finished, so onScoreReady and applyMyAnswerState treat it as a
				// stored answer.
				getQuestionData().isRoDoStatus = false;

				onScoreReady();

				answerCallback.clearAnswers();
			}
			// Set on every recorded tap, not only the last.
			getQuestionData().needUpdate = 1;
			// After the last blank this brings chosenCount to recordCount, so a later tap in the same
			// round no longer records.
			chosenCount++;
		}
	}

	/**
	 * 计算分数
	 */
	private double computeScore() {
		if (!CheckUtil.isEmpty(chosenAnswers)) {
			String[] chosenAndCorrectAnswer = chosenAnswers.split("\\|");

			// Scores only when the number of chosen parts matches the reference list, else 0.
			// Comparison is exact and by position: chosen "a|c" against "a|b" gives 1 / 2 * 100 =
			// 50.
			if (chosenAndCorrectAnswer.length == getQuestionData().chooseResultList.length) {
				int indexOfPass = 0;

				for (int i = 0; i < chosenAndCorrectAnswer.length; i++) {
					if (chosenAndCorrectAnswer[i]
							.compareTo(getQuestionData().chooseResultList[i]) == 0) {
						indexOfPass++;
					}
				}

				return indexOfPass * 1.0d / chosenAndCorrectAnswer.length
						* 100.0d;
			}
		}

		return 0;
	}

	/**
	 * Restores showString to the raw question text; fillAnswer later re-reads it from the TextView
	 * and pads it.
	 */
	private void showQuestionText() {
		if (!CheckUtil.isEmpty(getQuestionData())) {
			showString = getQuestionData().question;
			questionText.setText(showString);
		} else {
			questionText.setText("暂无数据");
		}
	}

	@Override
	public void bindData() {
		onPlayStart();
		applyMyAnswerState();

		// Resets to an empty attempt only when answers are not being shown, nothing is chosen and
		// an adapter already exists.
		if (PracticeModel.isMyAnswer <= 0
				&& CheckUtil.isEmpty(getQuestionData().chooseAnswer)) {
			if (!CheckUtil.isEmpty(choiceAdapter)) {
				chosenCount = 0;
				showQuestionText();
				firstLoad = true;
				choiceAdapter.clearSelections();
				choiceAdapter.setEnabled(true);
				choiceAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onRecordStart() {
		// Starts a new attempt: clears the stored answer and score, shows the unfilled text,
		// re-enables every option and refreshes the buttons while isRoDoStatus is true.
		getQuestionData().isRoDoStatus = true;

		getQuestionData().score = -1;
		getQuestionData().needUpdate = 0;
		getQuestionData().chooseAnswer = "";

		chosenAnswers = "";
		chosenCount = 0;
		showQuestionText();
		firstLoad = true;

		reset = true;

		if (!CheckUtil.isEmpty(choiceAdapter)) {
			choiceAdapter.clearSelections();
			choiceAdapter.setEnabled(true);
			choiceAdapter.notifyDataSetChanged();
		}

		onScoreReady();

		answerCallback.clearAnswers();
	}

	@Override
	public void onRecordStop() {
	}

	@Override
	public void onPlayStart() {
	}

	@Override
	public void onPlayStop() {
	}

	@Override
	public void onReset() {
	}

	private void restoreState() {

		// For isMyAnswer <= 0 a saved answer is shown filled with options disabled; otherwise the
		// plain question is shown with clickable options.
		if (PracticeModel.isMyAnswer <= 0) {
			if (!CheckUtil.isEmpty(getQuestionData().chooseAnswer)) {

				showAnswerText(getQuestionData().chooseAnswer);

				setListAdapter(false);
			} else {

				showQuestionText();

				setListAdapter(true);

			}
		}
	}

	private void applyMyAnswerState() {
		// Runs only outside a redo attempt with isMyAnswer >= 1. With the question's isMyAnswer
		// flag the saved chooseAnswer is shown, options staying clickable only if it is empty;
		// otherwise record is shown with options disabled. An existing adapter is reused, else a
		// disabled one is built.
		if (!getQuestionData().isRoDoStatus) {
			if (PracticeModel.isMyAnswer >= 1) {
				if (getQuestionData().isMyAnswer) {
					String chooseAnswer = getQuestionData().chooseAnswer;
					if (!CheckUtil.isEmpty(choiceAdapter)) {

						showAnswerText(chooseAnswer);

						if (CheckUtil.isEmpty(chooseAnswer)) {
							choiceAdapter.setEnabled(true);
						} else {
							choiceAdapter.setEnabled(false);
						}

						choiceAdapter.clearSelections();
						choiceAdapter.notifyDataSetChanged();
					} else {

						showAnswerText(chooseAnswer);

						setListAdapter(false);
					}
				} else {
					String chooseAnswer = getQuestionData().record;
					if (!CheckUtil.isEmpty(choiceAdapter)) {

						showAnswerText(chooseAnswer);

						choiceAdapter.setEnabled(false);
						choiceAdapter.clearSelections();
						choiceAdapter.notifyDataSetChanged();
					} else {

						showAnswerText(chooseAnswer);

						setListAdapter(false);
					}
				}
			}
		}
	}

	/**
	 * Fills blanks in order from a '|'-joined answer, leaving "___" where answers run out.
	 * Example: "A ___ B ___" with "x" splits into " A ", " B ", " " and gives "A <u>x</u> B ___"
	 * after trim.
	 */
	private void showAnswerText(String chooseAnswer) {
		if (!CheckUtil.isEmpty(chooseAnswer)) {
			String[] answerArr = chooseAnswer.split("\\|");
			String question = getQuestionData().question;
			String showString = " " + question + " ";
			String[] showStringArr = showString.split("___");
			String retStr = "";
			for (int i = 0; i < showStringArr.length; i++) {
				if (i == showStringArr.length - 1) {
					retStr += showStringArr[i];
				} else if (i < answerArr.length) {
					String addU = "";
					addU = "<u><font color='#0099FF'>" + answerArr[i]
							+ "</font></u>";
					retStr += showStringArr[i] + addU;
				} else {
					retStr += showStringArr[i] + "___";
				}

			}
			questionText.setText(Html.fromHtml(retStr.trim()));
		} else {
			questionText.setText(getQuestionData().question);
		}

	}

	@Override
	public void onScoreReady() {
		answerCallback.onRecordingScored(true, 0, "");

		answerCallback.onSentenceScored(true, 0, "重做");

		answerCallback.onSpeakingScored(false, 0, "");

		answerCallback.onReadingScored(false, 0, "");

		answerCallback.onAnswerChecked(false, 0, "参考答案");

		// The submitted-answer button is enabled only while answers are shown and the question is
		// not in a redo attempt.
		if (PracticeModel.isMyAnswer >= 1) {
			if (!getQuestionData().isRoDoStatus) {
				answerCallback.onAnswerSubmitted(true, 0, "我的答案");
			} else if (!CheckUtil.isEmpty(answerCallback)) {
				answerCallback.onAnswerSubmitted(false, 0, "我的答案");
			}
		} else if (!CheckUtil.isEmpty(answerCallback)) {
			answerCallback.onAnswerSubmitted(false, 0, "我的答案");
		}
	}

}
