/*
 * Shows one choice-type small question of a homework group. The four-argument constructor stores
 * the group and item indexes and the answer listener. It then calls onPlayStopped, which inflates
 * the layout and fills in the title text or a numbered placeholder, an optional image and the
 * question audio. The same call builds an option list driven by ChooseItemAdapter. The play-state
 * callbacks keep playState and refresh the inherited play controls. A choice made in the list
 * comes back through onAnswerChanged, which passes the index to the adapter.
 */
package com.nordaza.code.activity.homework.widget;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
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
import com.nordaza.code.activity.homework.adapter.ChooseItemAdapter;
import com.nordaza.code.activity.homework.adapter.OnAnswerChangeListener;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.FileUtils;
import com.nordaza.code.widget.XRecyclerView;
import com.nordaza.ktslib.R;

public class ChoiceSubQuestionView extends HomeWorkAudioLayout implements
		OnAnswerChangeListener {

	private TextView titleText = null;
	private ImageView titleImage = null;

	private XRecyclerView optionList = null;

	private ChooseItemAdapter optionAdapter = null;

	public ChoiceSubQuestionView(Context context) {

		super(context);
	}

	public ChoiceSubQuestionView(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	/**
	 * Builds the whole view at once, so the indexes and listener are stored first; onPlayStopped
	 * reads them through activity.getSmallQuestion and passes them to the option adapter.
	 */
	public ChoiceSubQuestionView(HomeWorkActivity context,int groupIndex, int subIndex,
			AnswerActionListener adapter) {
		super(context);
		activity = context;
		this.groupIndex = groupIndex;
		this.itemIndex = subIndex;
		this.adapter = adapter;
		onPlayStopped();
	}

	/**
	 * Progress updates are ignored; only the play state drives the controls.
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

		// The controls are redrawn only when audioPlayLayout is set and visible; otherwise the new
		// state is just kept for later.
		if (!CheckUtil.isEmpty(audioPlayLayout)
				&& audioPlayLayout.getVisibility() == View.VISIBLE) {
			onPlayStarted();
		}
	}


	/**
	 * Builds the view: inflates the layout, adds it as a full-size child, then fills title, image,
	 * audio and options, in that order.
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

		// Audio is bound from the type-1256 part, with br tags stripped, only when that part
		// exists.
		if (!CheckUtil.isEmpty(activity.getSmallQuestion(groupIndex, itemIndex).getSmallQuestionType1256())) {
			bindAudioPlayer(BaseActivity
					.stripBrTags(activity.getSmallQuestion(groupIndex, itemIndex).getSmallQuestionType1256()
							.getAudio()));
		}

		titleText = (TextView) rootLayout.findViewById(R.id.q_sub_title);
		// The emptiness test uses the br-stripped content, but the shown text is the raw content
		// with only nbsp stripped, so content made of br tags alone falls back to the placeholder.
		if (!CheckUtil.isEmpty(activity.getSmallQuestion(groupIndex, itemIndex).getSmallQuestionType1256())
				&& !CheckUtil.isEmpty(BaseActivity
						.stripBrTags(activity.getSmallQuestion(groupIndex, itemIndex)
								.getSmallQuestionType1256().getContent()))) {

			titleText.setText(Html.fromHtml(markUnanswered(BaseActivity
					.stripNbsp(activity.getSmallQuestion(groupIndex, itemIndex).getSmallQuestionType1256()
							.getContent()))));
		} else {
			// The placeholder number is 1-based: itemIndex 2 gives "(3) _____ ." before
			// markUnanswered.
			titleText.setText(Html.fromHtml(
					markUnanswered("(" + (itemIndex + 1) + ") _____ .\n")));
		}

		titleImage = (ImageView) rootLayout.findViewById(R.id.q_sub_title_img);
		if (!CheckUtil.isEmpty(activity.getSmallQuestion(groupIndex, itemIndex).getImage())) {
			titleImage.setVisibility(View.VISIBLE);
			// A local copy at getLocalPath(image) is preferred and read through getBitmapByKey
			// with the raw image key; otherwise the image is fetched from getBaseUrl() plus that
			// path.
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

		// The list and adapter are set up only while optionList is still null, so a repeated call
		// keeps the existing adapter.
		if (CheckUtil.isEmpty(optionList)) {
			optionList = (XRecyclerView) rootLayout
					.findViewById(R.id.q_sub_xrecycler_list);

			// Image-layout questions get two columns; all others get a single column.
			if (activity.getSmallQuestion(groupIndex, itemIndex).getIsImgLayout()) {
				optionList.setLayoutManager(new GridLayoutManager(activity, 2));
			} else {
				optionList.setLayoutManager(new LinearLayoutManager(activity));
			}

			optionAdapter = new ChooseItemAdapter(activity,adapter,this,groupIndex,itemIndex);


			optionList.setItemAnimator(new DefaultItemAnimator());
			optionAdapter.refresh();

			optionList.setAdapter(optionAdapter);

		}
		// Brings the play controls in line with the current playState once the view is complete.
		onPlayStarted();
	}

	@Override
	public void onAnswerChanged(int index) {
		// optionAdapter exists only after the view was built, so this must not be called earlier.
		optionAdapter.setChosenIndex(index);
	}
}
