/*
 * Shows a say-and-answer question. Its text pieces go into a scrollable title, and its .png pieces
 * become full paths listed through an AnswerImageAdapter. parseQuestion clears and refills the
 * shared imageUrls list. updateImageList creates the adapter on the first call that finds images
 * and afterwards only asks it to redraw. A finished recording marks the question data as done and
 * needing update, and this type shows no score.
 */
package com.nordaza.code.activity.practice.choice;

import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

public class SayAndAnswerQuestion extends ChoiceQuestionView{

	private TextView titleText = null;
	private TextView hintText = null;
	private LinearLayout listLayout = null;
	private ListView listView = null;
	private List<String> imageUrls = new ArrayList<String>();
	private AnswerImageAdapter adapter = null;

	/**
	 * Stays true until updateImageList first sees images, so the adapter is created once, and only
	 * when there is something to list.
	 */
	private  boolean firstLoad = true;

	/**
	 * The first callback parameter becomes answerCallback and the second becomes the page
	 * callback. Both are set before initViews, which reports control states through
	 * answerCallback.
	 */
	public SayAndAnswerQuestion(PracticeSentenceActivity activity, int pageIndex, int questionIndex,
			PracticeAnswerCallback callback, PracticePageCallback callback2)
	{
		super(activity);
		this.activity = activity;
		this.pageIndex = pageIndex;
		this.questionIndex = questionIndex;
		this.callback = callback2;
		this.answerCallback = callback;
		initViews();
	}

	@Override
	protected void initViews()
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if (KutingshuoLibrary.getInstance().displayMetrics.widthPixels >= 1500) {
			contentLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.practice_type_sayandanswer4, null);
		}
		else {
			contentLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.practice_type_sayandanswer4, null);
		}
		RelayoutViewTool.relayoutViewWithScale(this.contentLayout, Library.widthScale);
		this.addView(contentLayout, params);
		this.setGravity(Gravity.TOP);

		titleText = (TextView) contentLayout.findViewById(R.id.practice_question4_sayandanswer_title);
		hintText = (TextView) contentLayout.findViewById(R.id.practice_question4_sayandanswer_hint);
		listLayout = (LinearLayout) contentLayout.findViewById(R.id.practice_type_sayandanswer4_listview_layout);
		listView = (ListView) contentLayout.findViewById(R.id.practice_type_sayandanswer4_listview);

		onScoreReady();
		parseQuestion();
		bindData();
		appendAnswer(getQuestionData().record);
	}

	@Override
	public void bindData()
	{
		this.onRecordStop();
		this.onPlayStop();
	}

	@Override
	public void onReset()
	{

	}

	private void onAnswerChanged()
	{
		if (PracticeModel.isMyAnswer <= 0) {
			parseQuestion();
		}
		else if (PracticeModel.isMyAnswer == 1) {
		}
		else if (PracticeModel.isMyAnswer == 2) {
		}
	}

	/**
	 * 解析题目
	 */
	private void parseQuestion()
	{
		if (!CheckUtil.isEmpty(getQuestionData())) {
			String content = getQuestionData().question;
			//字符串解析
			String[] questions = splitAnswers(content);
			String text = "";
			titleText.setText("");
			// An empty split result shows the text "题型解析失败" and leaves the image list as it was.
			if (CheckUtil.isEmpty(questions)) {
				titleText.setText("题型解析失败");
			}
			else {
				hintText.setVisibility(View.VISIBLE);
				// The list is cleared before refilling because the adapter holds this same list
				// object, so stale paths would otherwise stay listed.
				imageUrls.clear();
				for (int i = 0; i < questions.length; i++) {
					if (questions[i].endsWith(".png")) {
						// Image paths are built as home directory plus PATH_DIR plus the piece
						// name.
						imageUrls.add(KutingshuoLibrary.getInstance().getHomeDir()
								+ PracticeModel.PATH_DIR + questions[i]);
					}
					else {
						text += questions[i];
					}
				}

				if (text.compareTo("") != 0) {
					titleText.setVisibility(View.VISIBLE);
					titleText.setText(Html.fromHtml(text));
					// When images are present, the title is capped at six lines and scrolls within
					// itself, leaving room for the image list.
					if (!CheckUtil.isEmpty(imageUrls)&&imageUrls.size()>0) {
						titleText.setMaxLines(6);
						titleText.setMovementMethod(ScrollingMovementMethod.getInstance());
					}

				}
				else {
					titleText.setVisibility(View.GONE);
					titleText.setText("");
				}
				updateImageList();
			}
		}
		else {
			// Without question data only the hint is hidden; the title and list keep whatever they
			// showed.
			hintText.setVisibility(View.INVISIBLE);
		}
	}

	private void updateImageList()
	{
		if (!CheckUtil.isEmpty(imageUrls)&&imageUrls.size()>0) {
			// After the first load the adapter already holds this list, so setImageUrls passes the
			// same reference, and notifyDataSetChanged makes the ListView re-read it.
			if (firstLoad) {
				firstLoad = false;
				listLayout.setVisibility(View.VISIBLE);
				adapter = new AnswerImageAdapter(activity, imageUrls);
				this.listView.setAdapter(adapter);
			}
			else {
				adapter.setImageUrls(imageUrls);
				adapter.notifyDataSetChanged();
			}
		}
		else {
			// If no images are found, only the list layout is hidden. If that happens before any
			// images have been seen, firstLoad stays true and the adapter is created later.
			listLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRecordStart()
	{

	}

	@Override
	public void onRecordStop()
	{
		// A finished recording only sets isDo and needUpdate to 1; unlike the read type, no score
		// is fetched or drawn.
		if (getRecorderStatus()) {
			getQuestionData().isDo = 1;
			getQuestionData().needUpdate = 1;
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
		// The record control is enabled when the question has an mp3 or is already done.
		if (!CheckUtil.isEmpty(this.getQuestionData().mp3) || isDone()) {
			this.answerCallback.onRecordingScored(true, 0, "");
		}
		else {
			this.answerCallback.onRecordingScored(false, 0, "");
		}

		//不提交
		this.answerCallback.onAnswerSubmitted(false, 0, "");
		//是否显示参考答案按钮
		this.answerCallback.onAnswerChecked(true, 0, "参考答案");
		// The "重做" control is disabled, and speaking is always enabled.
		this.answerCallback.onSentenceScored(false, 0, "重做");

		this.answerCallback.onSpeakingScored(true, 0, "");

		// Reading is enabled only once a recorded file exists for this question.
		if (!CheckUtil.isEmpty(getQuestionData().recordmp3)) {
			this.answerCallback.onReadingScored(true, 0, "");
		}
		else if (!CheckUtil.isEmpty(this.answerCallback)) {
			this.answerCallback.onReadingScored(false, 0, "");
		}
	}
}
