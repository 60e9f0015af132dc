/*
 * Shows a fill-in-the-blank small question. The question HTML keeps "__" markers, and every render
 * replaces each one with an underlined, coloured span. That span holds the user's answer for that
 * blank, or the blank's numbered label. Answers are edited in a list driven by CompletionAdapter;
 * onAnswerChanged copies the adapter's answer array into userAnswers and re-renders the text. The
 * constructor reads the question content before onPlayStopped builds the layout, audio, answer
 * list and image.
 */
package com.nordaza.code.activity.homework.widget;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.code.activity.homework.adapter.AnswerActionListener;
import com.nordaza.code.activity.homework.adapter.CompletionAdapter;
import com.nordaza.code.activity.homework.adapter.OnAnswerChangeListener;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.FileUtils;
import com.nordaza.code.widget.XRecyclerView;
import com.nordaza.ktslib.R;

public class CompletionSubQuestionView extends HomeWorkAudioLayout implements
		OnAnswerChangeListener {

	private TextView questionText = null;

	private ImageView questionImage = null;

	private XRecyclerView answerList = null;

	private CompletionAdapter answerAdapter = null;

	/**
	 * Question HTML with br tags removed; its markers are filled on each render. It stays empty
	 * when the question has no type-1256 part, and then refreshQuestion never touches the text.
	 */
	private String questionHtml = "";

	private boolean readOnly = false;

	/**
	 * Answers indexed by blank position as taken from the adapter; null until set.
	 */
	private String userAnswers[] = null;

	private String rightAnswers[] = null;

	public static final String SEPARATOR = ",,";

	public static final String BLANK_MARKER = "__";

	public String[] getUserAnswer() {
		return userAnswers;
	}

	public void setUserAnswer(String[] userAnswer) {
		this.userAnswers = userAnswer;
	}

	public String[] getRightAnswer() {
		return rightAnswers;
	}

	public void setRightAnswer(String[] rightAnswers) {
		this.rightAnswers = rightAnswers;
	}

	/**
	 * Label for a blank with no answer: pos 0 gives "( 1 )".
	 */
	public static String blankLabel(int pos) {
		return "( " + (pos + 1) + " )";
	}

	public String blankTextAt(int pos) {
		// An empty array and an empty entry both fall back to the label, so a cleared blank shows
		// its number again.
		if (!CheckUtil.isEmpty(userAnswers) && !CheckUtil.isEmpty(userAnswers[pos])) {
			return userAnswers[pos];
		} else {
			return blankLabel(pos);
		}
	}

	private String fillBlanks(String s) {
		// pos counts markers in order of appearance, so the n-th "__" (counting from 0) shows
		// userAnswers[n].
		int pos = 0;
		int from = 0;
		int at;

		// Markers are matched two underscores at a time: "a ____ b" yields two adjacent blanks,
		// and "___" becomes one blank followed by a plain underscore.
		while ((at = s.indexOf(BLANK_MARKER, from)) >= 0) {
			// The marker is found as plain text and the search resumes after the inserted text,
			// so the answer is inserted as is.
			String fill = "<u>&nbsp;<font color='#1aa1e6'>&nbsp;"
					+ blankTextAt(pos) + "&nbsp;</font>&nbsp;</u>";
			s = s.substring(0, at) + fill + s.substring(at + BLANK_MARKER.length());
			from = at + fill.length();

			pos++;
		}

		return s;
	}

	public CompletionSubQuestionView(Context context) {

		super(context);
	}

	public CompletionSubQuestionView(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	/**
	 * questionHtml is filled before onPlayStopped runs, because building ends with
	 * refreshQuestion, which reads it.
	 */
	public CompletionSubQuestionView(HomeWorkActivity context, int index,
			int subIndex, AnswerActionListener adapter) {
		super(context);
		activity = context;
		groupIndex = index;
		itemIndex = subIndex;
		this.adapter = adapter;
		readOnly = activity.isDoWorkReDo();
		if (!CheckUtil.isEmpty(activity.getSmallQuestion(groupIndex, itemIndex).getSmallQuestionType1256())) {
			questionHtml = BaseActivity.stripBrTags(activity.getSmallQuestion(groupIndex, itemIndex)
					.getSmallQuestionType1256().getContent());
		}
		if (activity.getSmallQuestion(groupIndex, itemIndex).getIsarrange() == 0) {
		}
		onPlayStopped();
	}

	@Override
	public void onProgressChanged(int progress) {

	}

	@Override
	public void onPlayStarted() {
		refreshPlayState();
	}

	@Override
	public void onPlayStateChanged(int playState) {
		this.playState = playState;

		if (!CheckUtil.isEmpty(audioPlayLayout)
				&& audioPlayLayout.getVisibility() == View.VISIBLE) {
			onPlayStarted();
		}
	}

	/**
	 * Unlike the choice views, audio is bound from the small question itself, and the answer list
	 * is created only when the question has an answer; otherwise answerAdapter stays null.
	 */
	@Override
	public void onPlayStopped() {

		android.widget.LinearLayout.LayoutParams linearLayoutParams = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT);

		rootLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(
				R.layout.homework_question_completion1, null);
		addView(rootLayout, linearLayoutParams);
		this.setGravity(Gravity.TOP);

		if (!CheckUtil.isEmpty(activity.getSmallQuestion(groupIndex, itemIndex))) {
			bindAudioPlayer(BaseActivity.stripBrTags(activity.getSmallQuestion(groupIndex, itemIndex)
					.getAudio()));
		}

		questionText = (TextView) rootLayout.findViewById(R.id.q_sub_title);
		questionImage = (ImageView) rootLayout
				.findViewById(R.id.q_sub_title_img);

		if (!CheckUtil.isEmpty(activity.getSmallQuestion(groupIndex, itemIndex).getAnswer())) {
			answerList = (XRecyclerView) rootLayout
					.findViewById(R.id.q_sub_xrecycler_list);

			answerList.setLayoutManager(new LinearLayoutManager(activity));
			answerAdapter = new CompletionAdapter(activity,adapter,this,groupIndex,itemIndex);
			answerList.setItemAnimator(new DefaultItemAnimator());
			answerAdapter.refresh();

			answerList.setAdapter(answerAdapter);
		}

		refreshQuestion();

		if (!CheckUtil.isEmpty(activity.getSmallQuestion(groupIndex, itemIndex).getImage())) {
			questionImage.setVisibility(View.VISIBLE);
			if (FileUtils.checkFileLExists(activity.getLocalPath(activity.getSmallQuestion(groupIndex, itemIndex)
					.getImage()))) {
				questionImage.setImageBitmap(activity
						.getBitmapByKey(activity.getSmallQuestion(groupIndex, itemIndex)
								.getImage()));
			} else {
				ImageLoading.getInstance().downLoadImage(questionImage,
						activity.getBaseUrl() + activity.getSmallQuestion(groupIndex, itemIndex).getImage(),
						0, 0);
			}
		} else {
			questionImage.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnswerChanged(int index) {
		// Takes the whole answer array from the adapter and re-renders, so each blank shows the
		// typed text in place of its label.
		setUserAnswer(answerAdapter.getUserAnswers());
		refreshQuestion();
	}

	/**
	 * Demo questions show the stored HTML as is, with markers unfilled and no markUnanswered.
	 * Others get their blanks filled before markUnanswered. An empty questionHtml leaves the text
	 * as the layout set it.
	 */
	private void refreshQuestion() {
		if (!CheckUtil.isEmpty(questionHtml)) {
            if (activity.getSmallQuestion(groupIndex, itemIndex).getIsDemo()){
				questionText.setText(Html.fromHtml(questionHtml));
			} else {
				questionText.setText(Html.fromHtml(
						markUnanswered(fillBlanks(questionHtml))));
			}
		}
	}
}
