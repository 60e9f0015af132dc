package com.nordaza.code.activity.homework.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.code.activity.homework.adapter.AnswerActionListener;
import com.nordaza.code.activity.homework.adapter.CompletionAdapter2;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.homework.SmallQuestion;
import com.nordaza.code.model.homework.SmallQuestionType1256;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.FileUtils;
import com.nordaza.code.widget.XRecyclerView;
import com.nordaza.ktslib.R;

/**
 * 开放题 (big question types 5 and 6): the small question's stem (text, picture, audio) and one
 * answer box. What is typed becomes the small question's user answer; in redo mode the box is
 * read-only and coloured by the result, with the reference answer under it.
 */
public class OpenQuestionView extends HomeWorkAudioLayout {

	/**
	 * The fields are set before onPlayStopped runs, because it reads them to build the page.
	 */
	public OpenQuestionView(HomeWorkActivity context, int groupIndex, int subIndex,
			AnswerActionListener adapter) {
		super(context);
		activity = context;
		this.groupIndex = groupIndex;
		this.itemIndex = subIndex;
		this.adapter = adapter;
		// Each call inflates and adds a new root layout, so it runs once, here.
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
		// A change of play state refreshes the view only while the audio bar is shown.
		if (!CheckUtil.isEmpty(audioPlayLayout) && audioPlayLayout.getVisibility() == View.VISIBLE) {
			onPlayStarted();
		}
	}

	/**
	 * Builds the page; as in the other question views the constructor calls it once.
	 */
	@Override
	public void onPlayStopped() {
		rootLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(
				R.layout.homework_question_completion1, null);
		addView(rootLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setGravity(Gravity.TOP);

		SmallQuestion question = activity.getSmallQuestion(groupIndex, itemIndex);
		SmallQuestionType1256 stem = question.getSmallQuestionType1256();
		// A question without a stem gets empty content and an empty audio path.
		String content = CheckUtil.isEmpty(stem) ? "" : BaseActivity.stripBrTags(stem.getContent());
		bindAudioPlayer(CheckUtil.isEmpty(stem) ? "" : BaseActivity.stripBrTags(stem.getAudio()));

		// Without text the stem shows its number and a blank, as the choice questions do.
		TextView title = (TextView) rootLayout.findViewById(R.id.q_sub_title);
		// Emptiness is tested after the br tags are stripped, so a stem holding only br tags shows
		// the blank. For itemIndex 2 that blank reads "(3) _____ .".
		title.setText(Html.fromHtml(markUnanswered(CheckUtil.isEmpty(content)
				? "(" + (itemIndex + 1) + ") _____ .\n" : BaseActivity.stripNbsp(stem.getContent()))));

		ImageView picture = (ImageView) rootLayout.findViewById(R.id.q_sub_title_img);
		String image = question.getImage();
		picture.setVisibility(CheckUtil.isEmpty(image) ? View.GONE : View.VISIBLE);
		// A picture already on disk is shown from there; any other is downloaded from the base url
		// plus the image path.
		if (!CheckUtil.isEmpty(image) && FileUtils.checkFileLExists(HomeWorkActivity.getLocalPath(image))) {
			picture.setImageBitmap(activity.getBitmapByKey(image));
		} else if (!CheckUtil.isEmpty(image)) {
			ImageLoading.getInstance().downLoadImage(picture, activity.getBaseUrl() + image, 0, 0);
		}

		XRecyclerView answerList = (XRecyclerView) rootLayout.findViewById(R.id.q_sub_xrecycler_list);
		answerList.setLayoutManager(new LinearLayoutManager(activity));
		// The answer rows come from createAnswerAdapter, which subclasses replace.
		answerList.setAdapter(createAnswerAdapter(question));
		onPlayStarted();
	}

	/**
	 * One row: the whole answer is one blank.
	 */
	protected RecyclerView.Adapter createAnswerAdapter(SmallQuestion question) {
		// One blank: the reference answer and the user answer sit at index 0 of two parallel
		// arrays.
		return new CompletionAdapter2(activity, adapter, null, groupIndex, itemIndex,
				new String[]{question.getAnswer()}, new String[]{question.getUseranswer()});
	}
}
