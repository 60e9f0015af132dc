/*
 * Shows a read-the-sentence question. The question string is split into pieces: image pieces go
 * into one ImageView, and text pieces are joined into sentenceText for the title. Once a recording
 * is scored, the title is rebuilt as HTML with each recorded word colored by its score, that HTML
 * is kept in the question data's clorDisplay, and a score badge is styled by range. onScoreReady
 * tells the answer callback which controls to enable, and bindData restores the saved state at
 * construction.
 */
package com.nordaza.code.activity.practice.choice;

import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaza.code.activity.practice.PracticeSentenceActivity;
import com.nordaza.code.activity.practice.widget.PracticeAnswerCallback;
import com.nordaza.code.activity.practice.widget.PracticePageCallback;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.Library;
import com.nordaza.code.model.XML.SentenceXML;
import com.nordaza.code.model.entity.PracticeModel;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.ktslib.R;

//"看文章朗读"
public class ReadSentenceQuestion extends ChoiceQuestionView{

	private TextView titleText = null;
	private TextView scoreText = null;
	private ImageView imageView = null;
	private LinearLayout imageLayout = null;
	private LinearLayout contentLayout2 = null;
	private RelativeLayout sentenceLayout = null;

	private String sentenceText = "";

	public ReadSentenceQuestion(PracticeSentenceActivity activity, int pageIndex, int questionIndex,
			PracticeAnswerCallback answerCallback, PracticePageCallback callback)
	{
		// The fields are assigned before initViews because it inflates with activity and reports
		// control states through answerCallback.
		super(activity);
		this.activity = activity;
		this.pageIndex = pageIndex;
		this.questionIndex = questionIndex;
		this.callback = callback;
		this.answerCallback = answerCallback;
		initViews();
	}

	@Override
	protected void initViews()
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if (KutingshuoLibrary.getInstance().displayMetrics.widthPixels >= 1500) {
			contentLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.practice_type_readsentence2, null);
		}
		else {
			contentLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.practice_type_readsentence2, null);
		}
		RelayoutViewTool.relayoutViewWithScale(this.contentLayout, Library.widthScale);
		this.addView(contentLayout, params);
		this.setGravity(Gravity.TOP);

		sentenceLayout = (RelativeLayout) contentLayout.findViewById(R.id.practice_question2_readsentence_lay);
		titleText = (TextView) contentLayout.findViewById(R.id.practice_question2_readsentence_title);
		scoreText = (TextView) contentLayout.findViewById(R.id.practice_question2_readsentence_score);
		imageLayout = (LinearLayout) contentLayout.findViewById(R.id.practice_question2_readsentence_img_layout);
		imageView = (ImageView) contentLayout.findViewById(R.id.practice_question2_readsentence_img);
		contentLayout2 = (LinearLayout) contentLayout.findViewById(R.id.practice_question2_readsentence_layout);

		// Order matters here: control states are reported first, then bindData restores the title
		// and badge from the question data, and only then is the saved recording appended.
		onScoreReady();
		bindData();
		appendAnswer(this.getQuestionData().record);
	}

	@Override
	public void onRecordStart()
	{
	}

	public void updateScoreDisplay()
	{
		// Nothing is redrawn until the recorder reports a score; then the title is recolored from
		// the word scores and the badge is refreshed.
		if (getRecorderScoreStatus()) {
			setWordColorMethod(sentenceText);
			getScore();

			getQuestionData().needUpdate = 1;
		}
	}

	@Override
	public void onRecordStop()
	{
		if (getRecorderStatus()) {
			updateScoreDisplay();
		}
	}

	@Override
	public void onPlayStart()
	{
		if (getPlayStatus()) {
		}
	}

	@Override
	public void onPlayStop()
	{
		if (getRecorderPlayStatus()) {
		}
	}

	@Override
	public void onScoreReady()
	{
		// The record control is enabled when the question has an mp3 or is already done. The
		// reading control is enabled only when the score is 0 or more and a recorded file also
		// exists.
		if (!CheckUtil.isEmpty(this.getQuestionData().mp3) || isDone()) {
			this.answerCallback.onRecordingScored(true, 0, "");
		}
		else {
			this.answerCallback.onRecordingScored(false, 0, "");
		}

		if ((this.getQuestionData().score >= 0) && !CheckUtil.isEmpty(this.getQuestionData().recordmp3)) {
			this.answerCallback.onReadingScored(true, 0, "");
		}
		else {
			this.answerCallback.onReadingScored(false, 0, "");
		}

		// Speaking is always enabled for this type, while the controls labeled "重做" and "参考答案" and
		// the submit control are always disabled.
		this.answerCallback.onSpeakingScored(true, 0, "");
		this.answerCallback.onSentenceScored(false, 0, "重做");
		this.answerCallback.onAnswerSubmitted(false, 0, "");
		this.answerCallback.onAnswerChecked(false, 0, "参考答案");
	}

	@Override
	public void bindData()
	{
		// onRecordStop may recolor the title and show the badge if a score is ready. After it,
		// updateAnswerView rebuilds the title from either the stored clorDisplay or the raw
		// question text.
		this.onRecordStop();
		this.onPlayStart();
		this.onPlayStop();
		showAnswer(false);
		updateAnswerView();
	}

	@Override
	public void onReset()
	{

	}

	private void parseQuestion()
	{
		// Reset first so that repeated calls do not append the same text twice.
		sentenceText = "";
		if (!CheckUtil.isEmpty(getQuestionData())) {
			//字符串解析
			String[] questions = splitAnswers(getQuestionData().question);
			//遍历显示题干
			for (int i = 0; i < questions.length; i++) {
				// Every .png piece sets the same ImageView, so when there are several images only
				// the last one stays shown. The path is PATH_DIR plus the piece, with no home
				// directory prefix, and the image layout is made visible here but never hidden.
				if (questions[i].endsWith(".png")) {
					imageLayout.setVisibility(View.VISIBLE);
					imageView.setBackgroundDrawable(loadDrawable(PracticeModel.PATH_DIR + questions[i]));
				}
				else {
					// Text pieces are joined with no separator, so the pieces "Hello " and "world"
					// give "Hello world".
					sentenceText += questions[i];
				}
			}
		}
	}

	private void setWordColorMethod(String sText)
	{
		titleText.setText("");
		if (!CheckUtil.isEmpty(getQuestionData().sentenceScoreXML)) {
			if (!CheckUtil.isEmpty(getQuestionData().sentenceScoreXML.mArray)) {
				getQuestionData().clorDisplay = "";
				// The kth score entry colors the kth space-separated word of the recorded text,
				// and the loop stops at the shorter of the two. With three words and two entries,
				// the third word is dropped. Each entry's number is multiplied by 10 before it is
				// mapped to a color.
				String[] recordText = getQuestionData().getRecord().split(" ");
				for (int k = 0; (k < getQuestionData().sentenceScoreXML.mArray.size()) && (k < recordText.length); k++) {
					getQuestionData().clorDisplay = getQuestionData().clorDisplay + "<font color='" +
							SentenceXML.setWorldColor(getQuestionData().sentenceScoreXML.mArray.get(k).number * 10) +
							"'>" + recordText[k] + "</font> ";
				}
				titleText.setText(Html.fromHtml(getQuestionData().clorDisplay));
				// The score array is cleared after use, so a later call without new scores shows
				// the plain sText; the colored HTML survives only in clorDisplay.
				getQuestionData().sentenceScoreXML.mArray = null;
			}
			else {
				titleText.setText(Html.fromHtml(sText));
			}
		}
		else {
			titleText.setText(Html.fromHtml(sText));
		}
	}

	private void getScore()
	{
		int score = getQuestionData().score;
		//得分的范围和对应的背景图
		if (score >= 0) {
			scoreText.setVisibility(View.VISIBLE);
			if ((score >= 0) && (score < 60)) {
				scoreText.setText(score + "");
				scoreText.setTextColor(activity.getResources().getColor(R.color.score_red));
				scoreText.setBackgroundResource(R.mipmap.icon_score_buhege);
			}
			else if ((score >= 60) && (score < 80)) {
				scoreText.setText(score + "");
				scoreText.setTextColor(activity.getResources().getColor(R.color.score_yellow));
				scoreText.setBackgroundResource(R.mipmap.icon_score_hege);
			}
			else if ((score >= 80) && (score < 100)) {
				scoreText.setText(score + "");
				scoreText.setTextColor(activity.getResources().getColor(R.color.score_blue));
				scoreText.setBackgroundResource(R.mipmap.icon_score_youxiu);
			}
			else if (score == 100) {
				scoreText.setText("");
				scoreText.setBackgroundResource(R.mipmap.icon_score);
			}
		}
		else {
			scoreText.setText("");
			scoreText.setVisibility(View.GONE);
		}
	}

	private void updateAnswerView()
	{
		if ((PracticeModel.isMyAnswer <= 0) || (PracticeModel.isMyAnswer >= 1)) {
			// The stored colored HTML is reused only when it is non-empty and the score is 0 or
			// more; otherwise the title is rebuilt from the question text.
			if (CheckUtil.isEmpty(getQuestionData().clorDisplay) || (getQuestionData().score < 0)) {
				parseQuestion();
				setWordColorMethod(sentenceText);
			}
			else {
				// parseQuestion still runs here to load the image and refresh sentenceText, even
				// though the title text comes from clorDisplay.
				parseQuestion();
				titleText.setText("");
				titleText.setText(Html.fromHtml(getQuestionData().clorDisplay));
			}
			getScore();
		}
	}
}
