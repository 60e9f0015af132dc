/*
 * Shows one big question of a homework. onPlayStopped builds a header with the group number,
 * directions and a position counter, an optional shared title text and image, and an optional play
 * bar for the group audio. Below these it adds a pager of the group's small questions with a dot
 * indicator. Shared state lives in the activity: the selected sub index, the submitting flag, and
 * play total and progress, read by both the page listener and onPlayStarted. onPlayStateChanged
 * stores the state, redraws the play bar and informs the pager adapter. Answer events from the sub
 * pages are passed on to the outer AnswerActionListener.
 */
package com.nordaza.code.activity.homework.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.code.activity.homework.adapter.AnswerActionListener;
import com.nordaza.code.activity.homework.adapter.HSubPagerAdapter;
import com.nordaza.code.activity.practice.widget.CircleFlowIndicator;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.service.AudioPlayer;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.IntegertoRoman;
import com.nordaza.code.widget.AbCircleProgressBar;
import com.nordaza.ktslib.R;

public class GroupQuestionView extends HomeWorkAudioLayout implements AnswerActionListener {

	protected TextView headTitle = null;
	protected TextView headNum = null;
	private LinearLayout bigTitleLayout = null;
	private LinearLayout bottomToolsLayout = null;
	private LinearLayout titleContainer = null;
	private TextView titleText = null;
	private ImageView titleImage = null;
	private ImageView playButton2 = null;
	private AbCircleProgressBar playProgress = null;
	protected HomeWorkSubViewPage subPager = null;
	private LinearLayout indicatorLayout = null;
	private CircleFlowIndicator flowIndicator = null;
	private HSubPagerAdapter subAdapter = null;
	private LinearLayout bottomTools = null;

	/**
	 * Stores the new play state and refreshes the play controls and the sub pages.
	 */
	@Override
	public void onPlayStateChanged(int playState) {
		this.playState = playState;

		if (!CheckUtil.isEmpty(bottomTools) && bottomTools.getVisibility() == View.VISIBLE) {
			onPlayStarted();
		}

		if (!CheckUtil.isEmpty(subAdapter)) {
			subAdapter.refreshPage(playState, activity.getSelectedSubIndex());
		}


	}

	private void updateNumberText() {
		// Shows position over total, e.g. 3 and 20 give "3/20".
		headNum.setText(activity.getItemPosition(groupIndex) + "/"
				+ activity.getTotalSmallCount());
	}

	@Override
	public void onProgressChanged(int progress) {

		// Here progress is used as a page index: the pager jumps to it without scrolling
		// animation, and nothing happens before the pager exists.
		if (!CheckUtil.isEmpty(subPager)) {
			subPager.setCurrentItem(progress, false);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public GroupQuestionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GroupQuestionView(Context context) {
		super(context);
	}

	/**
	 * Stores the index and listener, then builds the whole view; the other constructors build
	 * nothing.
	 */
	public GroupQuestionView(HomeWorkActivity context, int groupIndex, AnswerActionListener adapter) {
		super(context);
		activity = context;
		this.groupIndex = groupIndex;
		this.adapter = adapter;
		onPlayStopped();
	}

	@Override
	public void onPlayStopped() {
		android.widget.RelativeLayout.LayoutParams linearLayoutParams = new android.widget.RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);

		rootLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(
				R.layout.homework_choose_texttext, null);
		addView(rootLayout, linearLayoutParams);
		this.setGravity(Gravity.TOP);
		headTitle = (TextView) rootLayout.findViewById(R.id.q_head_title);
		headNum = (TextView) rootLayout.findViewById(R.id.q_head_num);
		// The 1-based group number is passed through IntegertoRoman.intToRoman and put before the
		// nbsp-stripped directions.
		headTitle.setText(
				IntegertoRoman.intToRoman(groupIndex + 1)
						+ BaseActivity.stripNbsp(activity.getBigQuestion(groupIndex).getDirections()));
		bigTitleLayout = (LinearLayout) rootLayout
				.findViewById(R.id.q_bigquestion_title_lay);
		// With a title image the text goes to q_bigquestion_title_t, otherwise to
		// q_bigquestion_title, so the two cases use different text views.
		if (!CheckUtil.isEmpty(activity.getBigQuestion(groupIndex).getImage())) {
			titleText = (TextView) rootLayout.findViewById(R.id.q_bigquestion_title_t);
		} else {
			titleText = (TextView) rootLayout.findViewById(R.id.q_bigquestion_title);
		}
		titleImage = (ImageView) rootLayout.findViewById(R.id.q_bigquestion_title_img);
		titleContainer=(LinearLayout)rootLayout.findViewById(R.id.q_bigquestion_title_layout);
		updateNumberText();

		playButton2 = (ImageView) rootLayout.findViewById(R.id.q_bottom_play_bt);
		playProgress = (AbCircleProgressBar) rootLayout.findViewById(R.id.q_bottom_play_progress);
		bottomToolsLayout = (LinearLayout) rootLayout
				.findViewById(R.id.q_bottom_scr_tools_lay);
		// The title block shows only for types other than "4" that have an image, text or shared
		// info; text made of br tags alone counts as empty.
		if (activity.getBigQuestion(groupIndex).getType().compareTo("4") != 0
				&& (!CheckUtil.isEmpty(activity.getBigQuestion(groupIndex).getImage())
						|| !CheckUtil.isEmpty(BaseActivity.stripBrTags(activity.getBigQuestion(groupIndex).getText()))
						|| !CheckUtil.isEmpty(BaseActivity.stripBrTags(activity.getBigQuestion(groupIndex)
								.getShared_info())))) {
			bigTitleLayout.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.VISIBLE);
			
			// Text wins over shared info; with neither, the text view is hidden while the image
			// may still show.
			if (!CheckUtil.isEmpty(BaseActivity.stripBrTags(activity.getBigQuestion(groupIndex).getText()))) {
				titleText.setText(Html.fromHtml(BaseActivity.stripNbsp(activity.getBigQuestion(groupIndex)
						.getText())));
			} else if (!CheckUtil.isEmpty(activity.getBigQuestion(groupIndex)
					.getShared_info())) {
				titleText.setText(Html.fromHtml(BaseActivity.stripNbsp(activity.getBigQuestion(groupIndex)
						.getShared_info())));
			} else {
				titleText.setVisibility(View.GONE);
			}
			// The container is only ever made visible here, never hidden.
			if (titleText.getVisibility()==View.VISIBLE){
				titleContainer.setVisibility(View.VISIBLE);
			}
			if (!CheckUtil.isEmpty(activity.getBigQuestion(groupIndex).getImage())) {
				titleImage.setVisibility(View.VISIBLE);
				 ImageLoading.getInstance().downLoadImage(titleImage,
				 activity.getBaseUrl()+activity.getBigQuestion(groupIndex).getImage(),
				 0, 0);
			} else {
				titleImage.setVisibility(View.GONE);
			}
		} else {
			bigTitleLayout.setVisibility(View.GONE);
		}
		bottomTools = (LinearLayout) rootLayout.findViewById(R.id.q_bottom_tools);
		// Group audio makes the title block visible even when the check above hid it, so the play
		// bar's parent is shown.
		if (!CheckUtil.isEmpty(activity.getBigQuestion(groupIndex).getAudio())) {
			bigTitleLayout.setVisibility(View.VISIBLE);
			bottomTools.setVisibility(View.VISIBLE);
			OnClickListener playAction = new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Clearing the submitting flag means a later page change does not release the
					// player for this group audio, since onPageSelected does that only while
					// submitting.
					activity.setSubmitting(false);
					handlePlayClick(activity
							.getLocalPath(activity.getBigQuestion(groupIndex).getAudio()));

				}

			};
			rootLayout.findViewById(R.id.q_bottom_play_bt_layout).setOnClickListener(playAction);
			playProgress.setArcColors(progressColors);
		} else {
			bottomTools.setVisibility(View.GONE);
		}

		// Type "3" with content type "3" gets the group bottom colour behind the sub-question
		// area.
		if (activity.getBigQuestion(groupIndex).getType().compareTo("3") == 0
				&& activity.getBigQuestion(groupIndex).getType_content().compareTo("3") == 0) {
			rootLayout.findViewById(R.id.view_group_sub_layout)
					.setBackgroundColor(
							activity.getResources().getColor(R.color.homework_group_bottom_color));
		}

		indicatorLayout = (LinearLayout) rootLayout.findViewById(R.id.viewflowindic_ind_layout);
		// Dots show only for more than one small question and when the directions lack "correct
		// column"; a single small question hides them.
		if (activity.getSmallQuestions2(groupIndex).size() > 1
				&& activity.getBigQuestion(groupIndex).getDirections().indexOf("correct column") < 0) {
			indicatorLayout.setVisibility(View.VISIBLE);
		} else {
			indicatorLayout.setVisibility(View.GONE);
		}

		flowIndicator = (CircleFlowIndicator) rootLayout.findViewById(R.id.sub_viewflowindic);
		subPager = (HomeWorkSubViewPage) rootLayout
				.findViewById(R.id.homework_sub_group_smallquestion);
		// Pages are created by initPages before the pager is initialised with the adapter.
		subAdapter = new HSubPagerAdapter(activity, groupIndex, this);
		subAdapter.initPages();
		subPager.init(activity, subAdapter, this);

		// Indicator and pager are linked both ways, and the first dot is selected before any
		// swipe.
		flowIndicator.setSetCountNum(activity.getSmallQuestions2(groupIndex).size());
		flowIndicator.setViewFlow(subPager);
		subPager.setFlowIndicator(flowIndicator);
		flowIndicator.onPageSelected(null, 0);
		subPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				if (!CheckUtil.isEmpty(flowIndicator) && flowIndicator.getVisibility()==View.VISIBLE){
					flowIndicator.onPageScrolled(arg0, arg1, arg2);
				}

			}

			@Override
			public void onPageSelected(int arg0) {
				// While a small question's own audio is on (submitting), leaving its page stops it;
				// if the player is still active (book type 0 or 7) the play state is also set to 7
				// and the page left refreshed, so its controls reset.
				if (activity.isSubmitting()) {
					if (activity.isPracticeType()) {
						activity.setBookType(7);

						if (!CheckUtil.isEmpty(subAdapter)) {
							subAdapter.refreshPage(7, activity.getSelectedSubIndex());
						}
					}
					activity.setSubmitting(false);
					AudioPlayer.releasePlayer();
					
				}
				// The new index is stored before the counter and indicator are refreshed.
				activity.setSelectedSubIndex(arg0);
				updateNumberText();
				if (!CheckUtil.isEmpty(flowIndicator) && flowIndicator.getVisibility()==View.VISIBLE){
					flowIndicator.onPageSelected(null, arg0);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		onPlayStarted();
	}

	@Override
	public void onPlayStarted() {

		// Only states 0 and 7 change the controls; any other state, including the -1 set below,
		// leaves them as they are.
		switch (playState) {
		case 0:
			// An AudioPlayer.getPlayState() of 2 shows the ring with the play icon and skips the
			// progress update.
			if (AudioPlayer.getPlayState() == 2){
				playProgress.setVisibility(View.VISIBLE);
				playButton2.setImageResource(R.mipmap.homework_play_bt);
				break;
			}
		
			// Total and progress both at -1 hide the ring. Otherwise the pause icon stays while
			// progress differs from total, e.g. 30 of 120 keeps it, while 120 of 120 switches back
			// to play.
			if (activity.total > -1 || activity.progress > -1) {

				if (activity.total != activity.progress) {

					playProgress.setVisibility(View.VISIBLE);
					playButton2.setImageResource(R.mipmap.homework_pause_bt);
				} else {
					playProgress.setVisibility(View.GONE);
					playButton2.setImageResource(R.mipmap.homework_play_bt);
				}
			} else {
				playProgress.setVisibility(View.GONE);
				playButton2.setImageResource(R.mipmap.homework_play_bt);
			}

			playProgress.setMax(activity.total);

			// The ring never moves backwards: it takes the new value when at 0 or when the value
			// is not lower, so at 40 an incoming 30 is dropped and 50 is taken.
			if (playProgress.getProgress() == 0
					|| playProgress.getProgress() >= 1
					&& activity.progress >= playProgress.getProgress()) {
				playProgress.setProgress(activity.progress);
			}

			break;

		case 7:
			if (!CheckUtil.isEmpty(playProgress)) {
				playProgress.setVisibility(View.GONE);
				playProgress.setProgress(0);
			}

			if (!CheckUtil.isEmpty(playButton2)) {
				playButton2.setImageResource(R.mipmap.homework_play_bt);
			}

			// Setting -1 makes the reset one-shot; a repeated call matches no case.
			playState = -1;
		}
	}

	@Override
	public void onAnswerSet(int position) {
		// Forwarded only when an outer listener exists; otherwise the event is dropped.
		if (!CheckUtil.isEmpty(adapter)) {
			adapter.onAnswerSet(position);
		}

	}

	@Override
	public void onAnswerCleared(int position) {
		if (!CheckUtil.isEmpty(adapter)) {
			adapter.onAnswerCleared(position);
		}

	}


}
