/*
 * Shows a choice small question whose options are always laid out two per row. The four-argument
 * constructor stores the indexes and listener, and onPlayStopped builds the title, optional image,
 * audio and a grid driven by TrueFalseAnswerAdapter. Play-state callbacks keep playState and
 * refresh the inherited play controls. onAnswerChanged passes the chosen index to the adapter as
 * the user's answer.
 */
package com.nordaza.code.activity.homework.widget;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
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
import com.nordaza.code.activity.homework.adapter.OnAnswerChangeListener;
import com.nordaza.code.activity.homework.adapter.TrueFalseAnswerAdapter;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.FileUtils;
import com.nordaza.code.widget.XRecyclerView;
import com.nordaza.ktslib.R;

//两两排列的布局
public class GridChoiceSubQuestionView extends HomeWorkAudioLayout implements
		OnAnswerChangeListener {

	private TextView titleText = null;
	private ImageView titleImage = null;

	private XRecyclerView optionList = null;

	private TrueFalseAnswerAdapter optionAdapter = null;

	public GridChoiceSubQuestionView(Context context) {

		super(context);
	}

	public GridChoiceSubQuestionView(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	public GridChoiceSubQuestionView(HomeWorkActivity context,int groupIndex, int subIndex,
			AnswerActionListener adapter) {
		super(context);
		activity = context;
		this.groupIndex = groupIndex;
		this.itemIndex = subIndex;
		this.adapter = adapter;
		// onPlayStopped builds the view and reads the indexes and listener, so they are set first.
		onPlayStopped();
	}

	/**
	 * Progress updates are ignored; only the play state matters here.
	 */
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

		// Redraws the play controls only when audioPlayLayout is set and visible.
		if (!CheckUtil.isEmpty(audioPlayLayout)
				&& audioPlayLayout.getVisibility() == View.VISIBLE) {
			onPlayStarted();
		}
	}


	/**
	 * Unlike ChoiceSubQuestionView, the grid and its TrueFalseAnswerAdapter are created on every
	 * call, with no null check.
	 */
	@Override
	public void onPlayStopped() {

		android.widget.LinearLayout.LayoutParams linearLayoutParams = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT);

		rootLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(
				R.layout.homework_subgroup_viewpage_choose_bottom, null);
		addView(rootLayout, linearLayoutParams);
		this.setGravity(Gravity.TOP);

		titleText = (TextView) rootLayout.findViewById(R.id.q_sub_title);
		if (!CheckUtil.isEmpty(activity.getSmallQuestion(groupIndex, itemIndex).getSmallQuestionType1256())) {
			bindAudioPlayer(BaseActivity.stripBrTags(activity.getSmallQuestion(groupIndex, itemIndex).getSmallQuestionType1256()
					.getAudio()));
		}

		// Emptiness is tested on br-stripped content while the shown text is only nbsp-stripped,
		// so br-only content falls back to the placeholder.
		if (!CheckUtil.isEmpty(activity.getSmallQuestion(groupIndex, itemIndex).getSmallQuestionType1256())
				&& !CheckUtil.isEmpty(BaseActivity
						.stripBrTags(activity.getSmallQuestion(groupIndex, itemIndex)
								.getSmallQuestionType1256().getContent()))) {

			titleText.setText(Html.fromHtml(markUnanswered(BaseActivity
					.stripNbsp(activity.getSmallQuestion(groupIndex, itemIndex).getSmallQuestionType1256()
							.getContent()))));
		} else {
			// 1-based placeholder: itemIndex 0 gives "(1) _____ .".
			titleText.setText(Html.fromHtml(
					markUnanswered("(" + (itemIndex + 1) + ") _____ .\n")));
		}

		titleImage = (ImageView) rootLayout.findViewById(R.id.q_sub_title_img);
		if (!CheckUtil.isEmpty(activity.getSmallQuestion(groupIndex, itemIndex).getImage())) {
			titleImage.setVisibility(View.VISIBLE);
			// The local file at getLocalPath(image) wins; otherwise the image is downloaded from
			// getBaseUrl() plus the image path.
			if (FileUtils.checkFileLExists(activity.getLocalPath(activity.getSmallQuestion(groupIndex, itemIndex)
					.getImage()))) {
				/**
				 * 加载本地图片
				 */
				titleImage.setImageBitmap(activity
						.getBitmapByKey(activity.getSmallQuestion(groupIndex, itemIndex)
								.getImage()));
			} else {
				ImageLoading.getInstance().downLoadImage(titleImage,
						activity.getBaseUrl() + activity.getSmallQuestion(groupIndex, itemIndex).getImage(),
						0, 0);
			}
		} else {
			titleImage.setVisibility(View.GONE);
		}
		optionList = (XRecyclerView) rootLayout
				.findViewById(R.id.q_sub_xrecycler_list);
		optionList.setLayoutManager(new GridLayoutManager(activity, 2));

		optionAdapter = new TrueFalseAnswerAdapter(activity,adapter,this,groupIndex,itemIndex);
		optionList.setItemAnimator(new DefaultItemAnimator());
		optionAdapter.refresh();

		optionList.setAdapter(optionAdapter);

	}

	@Override
	public void onAnswerChanged(int index) {
		// optionAdapter is set only once the view has been built.
		optionAdapter.setUserAnswer(index);
	}

}
