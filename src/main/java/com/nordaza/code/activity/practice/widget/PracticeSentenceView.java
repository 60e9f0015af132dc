/*
 * Builds and drives one sentence page of a practice screen: a title with a "current/total"
 * counter, a nested pager of questions with a dot indicator, and a bottom row of seven buttons
 * held in the buttons list by fixed index. Listener callbacks from the page adapter and button
 * clicks only record each button's enabled flag and label through setState, and refreshButtons
 * later renders them. Page swipes and the next button keep activity.questionIndex in step with the
 * pager. They also release the shared AudioPlayer when the audio owner changes.
 * updateButtonsForState and applyStateViews switch on activity.getBookType() to show the play,
 * record and replay progress views.
 */
package com.nordaza.code.activity.practice.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaza.code.activity.practice.PracticeSentenceActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.Library;
import com.nordaza.code.model.entity.PracticeModel;
import com.nordaza.code.service.AudioPlayer;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.Log;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.AbCircleProgressBar;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

public class PracticeSentenceView extends PracticeBaseLayout {
	
	private TextView titleView = null;
	
	private TextView titleNumView = null;
	
	private ViewPageSub viewPager = null;
	
	private ViewPageSubAdapter pageAdapter = null;
	
	public LinearLayout bottomLayout = null;
	
	public LinearLayout titleLayout = null;
	
	private LinearLayout indicatorLayout = null;

	private CircleFlowIndicator indicator = null;
	// 底部按钮
	private List<ViewFlowButton> buttons = new ArrayList<ViewFlowButton>();

	/**
	 * Cached height of titleLayout's visible rect, filled lazily by getCurrentQuestionIndex;
	 * values of 0 or 1 count as not yet measured.
	 */
	private int viewHeight = 0;

	public PracticeSentenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PracticeSentenceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PracticeSentenceView(Context context) {
		super(context);
	}

	public PracticeSentenceView(PracticeSentenceActivity activity,
			int pageIndex, PracticePageCallback callback) {
		super(activity);
		// These inherited fields must be set before initViews, which reads activity, pageIndex and
		// callback while inflating and binding the pager.
		this.activity = activity;
		this.pageIndex = pageIndex;
		this.callback = callback;
		initViews();
	}
	
	public void updateStates() {
		// Each call's branch is chosen by activity.getBookType() in applyStateViews, not by the
		// argument passed.
		applyStateViews(7);
		applyStateViews(6);
		applyStateViews(41);
	}
	
	private void setAllButtonsEnabled(boolean selected) {
		// A true argument gives each button the white background and false the grouped default;
		// index 4, the recording button, keeps whatever background it has.
		for (int i = 0; i < buttons.size(); i++) {
			if (i != 4) { // 跳过录音按钮
				buttons.get(i).setSelectedBackground(selected);
			}
		}
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		// Inflates the page layout, scales it by Library.widthScale, then looks up the title,
		// button and pager views; everything after the addView relies on contentLayout being set
		// here.
		LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		
		if (KutingshuoLibrary.getInstance().displayMetrics.widthPixels >= 1500) {
			contentLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(
					R.layout.practice_couse_lay, null);
		}else{
			contentLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(
					R.layout.practice_couse_lay, null);
		}
		
		RelayoutViewTool.relayoutViewWithScale(contentLayout, Library.widthScale);
		
		addView(contentLayout, contentLayoutParams);
		setGravity(Gravity.TOP);
		
		titleView = (TextView)contentLayout.findViewById(R.id.viewflowindic_title);
		titleNumView = (TextView)contentLayout.findViewById(R.id.viewflowindic_title_num);
		titleLayout = (LinearLayout)contentLayout.findViewById(R.id.viewflowindic_title_layout);
		// Title and counter come from the sentence at pageIndex; with 10 sentences and pageIndex 2
		// the counter below reads "3/10".
		titleView.setText(activity.practiceModel.practiceSentenceXMLs.get(pageIndex).getName());
		
		// Buttons are added in a fixed order and referenced by index elsewhere: 0 reference
		// answer, 1 my answer, 2 redo, 3 play, 4 record, 5 play recording, 6 next; an id of 0
		// marks a sub-view the button does not have.
		bottomLayout = (LinearLayout) contentLayout.findViewById(R.id.viewflow_group_bottom_bt);
		buttons.add(new ViewFlowButton(R.id.viewflow_bt_my_answer,
				R.id.viewflow_bt_my_answer_img, R.id.viewflow_bt_my_answer_title, 0, R.id.viewflow_bt_my_answer_line, 0));
		buttons.add(new ViewFlowButton(R.id.viewflow_bt_my_anser_frompractice,
				R.id.viewflow_bt_my_anser_frompractice_img, R.id.viewflow_bt_my_anser_frompractice_title, 0, R.id.viewflow_bt_my_anser_frompractice_line, 0));
		buttons.add(new ViewFlowButton(R.id.viewflow_bt_redo, R.id.viewflow_bt_redo_img, R.id.viewflow_bt_redo_title, 0, R.id.viewflow_bt_redo_line, 0));
		buttons.add(new ViewFlowButton(R.id.viewflow_bt_play, R.id.viewflow_bt_play_img, 0, R.id.viewflow_bt_play_img_progress, R.id.viewflow_bt_play_line, 0));
		buttons.add(new ViewFlowButton(R.id.viewflow_bt_recorder,R.id.viewflow_bt_recorder_img, 0,R.id.viewflow_bt_recorder_img_progress, R.id.viewflow_bt_recorder_line, R.id.viewflow_bt_recorder_img_progress_text));
		buttons.add(new ViewFlowButton(R.id.viewflow_bt_playrecorder,R.id.viewflow_bt_playrecorder_img, 0,R.id.viewflow_bt_playrecorder_img_progress,R.id.viewflow_bt_playrecorder_line, 0));
		buttons.add(new ViewFlowButton(R.id.viewflow_bt_next,
				R.id.viewflow_bt_next_img, R.id.viewflow_bt_next_title, 0, 0, 0));

		// 初始按钮状态
		buttons.get(0).setState(false, 0, "参考答案", "");
		buttons.get(1).setState(false, 0, "我的答案", "");
		buttons.get(2).setState(false, 0, "重做", "");
		buttons.get(3).setState(false, 0, "播放", "");
		buttons.get(4).setState(false, 0, "录音", "");
		buttons.get(5).setState(false, 0, "播放录音", "");
		// Only the next button starts enabled; the others stay hidden until listener callbacks
		// enable them and refreshButtons renders them.
		buttons.get(6).setState(true, 0, "下一题", "");
		
		bindButtonListeners();
		
		
		viewPager = (ViewPageSub) contentLayout.findViewById(R.id.viewpage_sub);
		pageAdapter = new ViewPageSubAdapter(activity, callback, pageIndex, listener);
		// The adapter pages are refreshed before binding so the pager sees the question list for
		// this sentence.
		pageAdapter.refreshPages();
		viewPager.bindAdapter(activity, pageAdapter, pageIndex, callback);
		
		titleNumView.setText((pageIndex + 1) + "/" + activity.practiceModel.practiceSentenceXMLs.size());
		
		indicatorLayout = (LinearLayout)contentLayout.findViewById(R.id.viewflowindic_ind_layout);
		indicator = (CircleFlowIndicator) contentLayout.findViewById(R.id.viewflowindic);
		// The indicator gets one dot per question of this sentence and is linked both ways with
		// the pager.
		indicator.setSetCountNum(activity.practiceModel.practiceSentenceXMLs.get(pageIndex).getPracticeQuestionXMLs().size());
		indicator.setViewFlow(viewPager);
		viewPager.setFlowIndicator(indicator);
		
		// Sentences of type "9" or "3", and sentences with at most one question, hide the
		// indicator row.
		if (activity.practiceModel.practiceSentenceXMLs.get(pageIndex).type.compareTo("9") == 0 || activity.practiceModel.practiceSentenceXMLs.get(pageIndex).type.compareTo("3") == 0) {
			indicatorLayout.setVisibility(View.GONE);
		}else if (activity.practiceModel.practiceSentenceXMLs.get(pageIndex).getPracticeQuestionXMLs().size() <= 1) {
			indicatorLayout.setVisibility(View.GONE);
		}
		
		// Selects the first dot so the indicator matches the pager's initial item before any
		// swipe.
		indicator.onPageSelected(null, 0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Indicator updates are skipped while it is not VISIBLE; its hidden parent layout
				// does not change the indicator's own visibility.
				if (!CheckUtil.isEmpty(indicator)) {
					if(indicator.getVisibility() == View.VISIBLE)
					indicator.onPageScrolled(arg0, arg1, arg2);
				}
			}

			@Override
			public void onPageSelected(int arg0) {
				if (!CheckUtil.isEmpty(indicator)) {
					if(indicator.getVisibility() == View.VISIBLE)
					indicator.onPageSelected(null, arg0);
				}
				
				
				// When the new page's audio owner differs from the old page's, playback is
				// released and the book type reset to 6 (write) or 7 (practice) with progress 0;
				// this must run before questionIndex is overwritten, because the comparison reads
				// the old index.
				if (PracticeSentenceActivity.isWriteType()) {
					int go = activity.findAudioOwnerIndex(pageIndex, arg0);
					if (go != activity.findAudioOwnerIndex(pageIndex, 
							activity.questionIndex)) {
						AudioPlayer.releasePlayer();
						activity.setBookType(6);
						activity.onProgressTick(0);
					}
				}
				
				if (PracticeSentenceActivity.isPracticeType()) {
					int go = activity.findAudioOwnerIndex(pageIndex, arg0);
					if (go != activity.findAudioOwnerIndex(pageIndex,
							activity.questionIndex)) {
						AudioPlayer.releasePlayer();
						activity.setBookType(7);
						activity.onProgressTick(0);
					}
				}
				
				// 记录当前题目
				activity.questionIndex = arg0;
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// State 0 is ViewPager's idle state: once a swipe settles, the current item
				// becomes the question index and the buttons are refreshed for it.
				if (arg0 == 0) {
					activity.questionIndex = viewPager.getCurrentItem();
					refreshButtons();
				}
				Log.d("onPageScrollStateChangedarg0::" + arg0);
			}
		});
		// Applies the initial page start or refresh now that the pager and listeners are bound.
		onPageSelected();
	}
	
	PracticeAnswerCallback listener = new PracticeAnswerCallback() {

		@Override
		public void onPlayCompleted(boolean isDisplay, int animationId, String text) {

		}

		@Override
		public int getCurrentQuestionIndex() {
			// 返回顶部标题栏高度，尚未测量时计算一次
			if (viewHeight <= 1) {
				// Measured on demand because the title layout has no size until laid out; the
				// value is then reused.
				Rect rect = new Rect();
				titleLayout.getGlobalVisibleRect(rect);
				viewHeight = rect.height();
			}
			return viewHeight;
		}

		@Override
		public void onAnswerChecked(boolean isDisplay, int animationId, String text) {
			// Each score callback only stores the enabled flag and label for its button; nothing
			// changes on screen until refreshButtons calls render.
			buttons.get(0).setState(isDisplay, animationId, "参考答案", "");
		}

		@Override
		public void onAnswerSubmitted(boolean isDisplay, int animationId, String text) {
			if (isDisplay) {
				// With isDisplay true, isMyAnswer 1 shows the button labelled "正确答案", 2 shows it
				// labelled "我的答案", and any other value hides it.
				if (PracticeModel.isMyAnswer == 1) {
					buttons.get(1).setState(true, 0, "正确答案", "");
				} else if (PracticeModel.isMyAnswer == 2) {
					buttons.get(1).setState(true, 0, "我的答案", "");
				} else {
					buttons.get(1).setState(false, 0, "正确答案", "");
				}
			} else {
				buttons.get(1).setState(false, 0, "正确答案", "");
			}
		}

		@Override
		public void onSentenceScored(boolean isDisplay, int animationId, String text) {
			buttons.get(2).setState(isDisplay, animationId, "重做", "");
		}

		@Override
		public void onRecordingScored(boolean isDisplay, int animationId, String text) {
			buttons.get(3).setState(isDisplay, animationId, "播放", "");
		}

		@Override
		public void onSpeakingScored(boolean isDisplay, int animationId, String text) {
			buttons.get(4).setState(isDisplay, animationId, "录音", "");
		}

		@Override
		public void onReadingScored(boolean isDisplay, int animationId, String text) {
			buttons.get(5).setState(isDisplay, animationId, "播放录音", "");
		}

		@Override
		public void clearAnswers() {
			// 刷新按钮
			refreshButtons();
		}
	};
	
	private void bindButtonListeners() {

		// 绑定按钮事件
		buttons.get(0).layout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Press shows the reference answer by calling onSentenceResult and making the
				// current page editable; release calls it again and locks the page. Returning true
				// consumes every event, so in read type touches do nothing at all.
				if (!PracticeSentenceActivity.isReadType()) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_POINTER_DOWN:
						// 设置按钮按下时状态
						buttons.get(0).layout.setBackgroundResource(R.drawable.viewflow_group_layou_bg_yellow);
						// The yellow background is set even when callback is null; only the result
						// call and editable change depend on it.
						if (!CheckUtil.isEmpty(callback)) {
							callback.onSentenceResult(true, pageIndex,
									viewPager.getCurrentItem());
							pageAdapter.setPageEditable(activity.questionIndex, true);
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_POINTER_UP:
						// 设置按钮松开时状态
						buttons.get(0).layout.setBackgroundResource(R.drawable.viewflow_group_layou_bg_white);
						if (!CheckUtil.isEmpty(callback)) {
							callback.onSentenceResult(true, pageIndex,
									viewPager.getCurrentItem());
							pageAdapter.setPageEditable(activity.questionIndex, false);
						}
						break;
					}
				}
				return true;
			}
		});

		buttons.get(1).layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!PracticeSentenceActivity.isReadType()) {
					
					if (PracticeSentenceActivity.isWriteType()) {
						// The owner test compares the current item with the item after it, and the
						// player is released when they differ.
						if (activity.findAudioOwnerIndex(pageIndex, viewPager.getCurrentItem()) != activity.findAudioOwnerIndex(pageIndex, viewPager.getCurrentItem() + 1)) {
							AudioPlayer.releasePlayer();
							activity.setBookType(6);
							activity.onProgressTick(0);
						}
					}
					
					if (PracticeSentenceActivity.isPracticeType()) {
						if (activity.findAudioOwnerIndex(pageIndex, viewPager.getCurrentItem()) != activity.findAudioOwnerIndex(pageIndex,viewPager.getCurrentItem() + 1)) {
							AudioPlayer.releasePlayer();
							activity.setBookType(7);
							activity.onProgressTick(0);
						}
					}
					
					// The button's visible label decides the action: "我的答案" requests mode 1 and
					// flips to "正确答案", any other label requests mode 0 and flips back, so taps
					// alternate.
					String commmand = buttons.get(1).titleText.getText().toString();
					activity.questionIndex = viewPager.getCurrentItem();
					if (commmand.compareTo("我的答案") == 0) {
						callback.onAnswerResult(true, 1, 0);
						buttons.get(1).icon.setImageResource(R.mipmap.practice_my_answer);
						buttons.get(1).titleText.setText("正确答案");
					}else {
						callback.onAnswerResult(true, 0, 0);
						buttons.get(1).icon.setImageResource(R.mipmap.practice_answer);
						buttons.get(1).titleText.setText("我的答案");
					}
					// The page at the new questionIndex is released after the answer mode changes.
					pageAdapter.releasePage(activity.questionIndex);
				}
			}
		});

		buttons.get(2).layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CheckUtil.isEmpty(callback)) {
					// Redo pauses the current page before restarting the sentence; if an answer
					// view was active (isMyAnswer at least 1), it drops back to mode 1 with the
					// "正确答案" label.
					pageAdapter.pausePage(viewPager.getCurrentItem());
					callback.onSentenceStarted(pageIndex,
							viewPager.getCurrentItem());
					if (PracticeModel.isMyAnswer >= 1) {
						PracticeModel.isMyAnswer = 1;
						buttons.get(1).setState(true, 0, "正确答案", "");
					}
				}
			}
		});

		buttons.get(3).layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!PracticeSentenceActivity.isReadType()) {
					if (!CheckUtil.isEmpty(callback)) {
						// Play, record and replay each notify the callback and then update the
						// progress views for whatever book type the callback left.
						callback.onSentencePaused(pageIndex, viewPager.getCurrentItem());
						updateButtonsForState();
					}
				}
			}
		});

		buttons.get(4).layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!PracticeSentenceActivity.isReadType()) {
					if (!CheckUtil.isEmpty(callback)) {
						callback.onSentenceResumed(pageIndex,
								viewPager.getCurrentItem());
						// Book types 2 and 4 are the recording branches in updateButtonsForState,
						// which show progress text in place of the record icon, so the icon is
						// hidden for them.
						if (activity.getBookType() != 2
								&& activity.getBookType() != 4) {
							buttons.get(4).icon.setVisibility(View.VISIBLE);
						} else {
							buttons.get(4).icon.setVisibility(View.GONE);
						}
						// Starting a recording switches every other button to the white
						// background.
						setAllButtonsEnabled(true);
						updateButtonsForState();
					}
				}
			}
		});

		buttons.get(5).layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!PracticeSentenceActivity.isReadType()) {
					if (!CheckUtil.isEmpty(callback)) {
						callback.onSentenceStopped(pageIndex,viewPager.getCurrentItem());
						updateButtonsForState();
					}
				}
			}
		});
		buttons.get(6).layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// While in read type, next only shows a wait message and does nothing else.
				if (PracticeSentenceActivity.isReadType()) {
					ToastUtil.toast("录音中请稍候");
				} else {
					if (!CheckUtil.isEmpty(callback)) {
						activity.questionIndex = viewPager.getCurrentItem();
						// Last-question test: the activity is on the final sentence and its final
						// question, or this sentence is of type "9"/"3" and the activity is on the
						// final sentence. With 3 sentences of 4 questions each, sentenceIndex 2
						// and questionIndex 3 takes this branch; playback is reset and
						// onSentenceSkipped reports the position.
						if ((activity.sentenceIndex >= 0
								&& activity.questionIndex >= 0
								&& activity.sentenceIndex >= activity.practiceModel.getPracticeSentenceXMLs().size() - 1 && activity.questionIndex >= activity.practiceModel.getPracticeSentenceXMLs().get(activity.sentenceIndex).getPracticeQuestionXMLs().size() - 1)
								|| ((activity.practiceModel.practiceSentenceXMLs.get(pageIndex).type.compareTo("9") == 0
								|| activity.practiceModel.practiceSentenceXMLs.get(pageIndex).type.compareTo("3") == 0)
								&& activity.sentenceIndex >= activity.practiceModel.getPracticeSentenceXMLs().size() - 1)) {
							// 已是最后一题
							resetPlaybackState();
							callback.onSentenceSkipped(activity.sentenceIndex,activity.questionIndex);
						}else if (viewPager.getCurrentItem() < activity.practiceModel.getPracticeSentenceXMLs().get(activity.sentenceIndex).getPracticeQuestionXMLs().size()-1
								&& activity.practiceModel.practiceSentenceXMLs.get(pageIndex).type.compareTo("9") != 0
								&& activity.practiceModel.practiceSentenceXMLs.get(pageIndex).type.compareTo("3") != 0) {
							
							// Otherwise, if more questions remain in this sentence and its type is
							// not "9" or "3", audio is released when the next question has a
							// different owner. The pager then moves right one page, and
							// questionIndex is set ahead of the swipe to the item after the
							// current one.
							if (PracticeSentenceActivity.isWriteType()) {
								if (activity.findAudioOwnerIndex(pageIndex, viewPager.getCurrentItem()) != activity.findAudioOwnerIndex(pageIndex, viewPager.getCurrentItem() + 1)) {
									AudioPlayer.releasePlayer();
									activity.setBookType(6);
									activity.onProgressTick(0);
								}
							}
							
							if (PracticeSentenceActivity.isPracticeType()) {
								if (activity.findAudioOwnerIndex(pageIndex, viewPager.getCurrentItem()) != activity.findAudioOwnerIndex(pageIndex,viewPager.getCurrentItem() + 1)) {
									AudioPlayer.releasePlayer();
									activity.setBookType(7);
									activity.onProgressTick(0);
								}
							}
							
							viewPager.requestFocus();
							activity.questionIndex = viewPager.getCurrentItem() + 1;
							viewPager.arrowScroll(View.FOCUS_RIGHT);
						} else {
							// 进入下一个句子
							resetPlaybackState();
							// Past this sentence's last question, or on a type "9"/"3" sentence,
							// playback is reset and the callback moves to the first question of
							// the next sentence.
							callback.onSentenceSubmitted(activity.sentenceIndex + 1, 0);
						}
					}
				}
			}
		});
	}
	
	private void resetPlaybackState() {
		// Write type resets to book type 6 and practice type to 7; both release the player and
		// zero the progress tick.
		if (PracticeSentenceActivity.isWriteType()) {
			AudioPlayer.releasePlayer();
			activity.setBookType(6);
			activity.onProgressTick(0);
		}
		if (PracticeSentenceActivity.isPracticeType()) {
			AudioPlayer.releasePlayer();
			activity.setBookType(7);
			activity.onProgressTick(0);
		}
	}
	
	public void resetButtons() {
		// Backgrounds return to the grouped default before the buttons are re-rendered from their
		// stored states.
		setAllButtonsEnabled(false);
		refreshButtons();
	}
	
	public void resetRecordingViews() {
		// Restores play-recording, play and record buttons to their idle look: full progress bars
		// hidden, default icons, record text hidden.
		setProgressBar(buttons.get(5).progressBar, 1);
		buttons.get(5).icon.setImageResource(R.mipmap.practice_play_recorder);
		buttons.get(5).progressBar.setVisibility(View.INVISIBLE);
		setProgressBar(buttons.get(3).progressBar, 1);
		buttons.get(3).icon.setImageResource(R.mipmap.practice_listen);
		buttons.get(3).progressBar.setVisibility(View.INVISIBLE);
		buttons.get(4).icon.setVisibility(View.VISIBLE);
		buttons.get(4).progressText.setVisibility(View.GONE);
		buttons.get(4).progressBar.setVisibility(View.INVISIBLE);
	}
	
	public void refreshButtons() {
		// The current page is reset before rendering, and restoreReportState runs first so the
		// record button's idle views are set under book type 41.
		pageAdapter.resetPage(activity.questionIndex);
		restoreReportState();
		for (int i = 0; i < buttons.size(); i++) {
			buttons.get(i).render();
		}
	}
	
	public void updatePageState() {
		// Jumps to the stored question without animation, then releases that page.
		viewPager.setCurrentItem(activity.questionIndex, false);
		pageAdapter.releasePage(activity.questionIndex);
	}
	
	public void refreshIfUnhandled() {
		// updateButtonsForState returns false for book type 41 and any type it does not handle;
		// only then are the buttons fully re-rendered.
		if (!updateButtonsForState()) {
			refreshButtons();
		}
	}
	
	public void onPageSelected() {
		// Only the page matching the activity's sentenceIndex starts its current question and
		// updates buttons; other pages just refresh their adapter.
		if (activity.sentenceIndex == pageIndex) {
			pageAdapter.startPage(activity.questionIndex);
			if (!updateButtonsForState()) {
				refreshButtons();
			}
		}else {
			pageAdapter.refresh();
		}
	}
	
	private void setProgressBar(AbCircleProgressBar progressBar, int maxmod) {
		// With both values at or below -1, or with them equal, the bar gets max currentProcess and
		// progress maxDuration. Otherwise mode 1 fills the bar completely (maxDuration 5000 gives
		// 5000/5000), and mode 0 shows elapsed time (currentProcess 1200 gives 1200/5000).
		if (!CheckUtil.isEmpty(progressBar)) {
			if ((PracticeModel.maxDuration <= -1 && PracticeModel.currentProcess <= -1) || PracticeModel.maxDuration == PracticeModel.currentProcess) {
				progressBar.setMax(PracticeModel.currentProcess);
				progressBar.setProgress(PracticeModel.maxDuration);
			}else if (maxmod == 1) {
				progressBar.setMax(PracticeModel.maxDuration);
				progressBar.setProgress(PracticeModel.maxDuration);
			}else {
				progressBar.setMax(PracticeModel.maxDuration);
				progressBar.setProgress(PracticeModel.currentProcess);
			}
		}
	}
	
	/**
	 * 更新按钮状态
	 */
	private boolean updateButtonsForState() {
		// Book types 0 and 1 show play progress, 2 and 4 recording progress with text, 3 replay
		// progress, and 6 and 7 return replay and play to idle; these return true. Type 41 resets
		// the record views, enables play-recording and restores default backgrounds, and returns
		// false like unknown types.
		switch (activity.getBookType()) {
		case 0:
			setProgressBar(buttons.get(3).progressBar, 0);
			buttons.get(3).progressBar.setVisibility(View.VISIBLE);
			// In book type 0 the pause icon shows unless the player state is 0, 2 or 3, in which
			// case the listen icon shows.
			if (AudioPlayer.getPlayState() != 0
					&& AudioPlayer.getPlayState() != 3
					&& AudioPlayer.getPlayState() != 2) {
				buttons.get(3).icon.setImageResource(R.mipmap.practice_pause);
			} else {
				buttons.get(3).icon.setImageResource(R.mipmap.practice_listen);
			}
			break;
		case 1:
			setProgressBar(buttons.get(3).progressBar, 0);
			buttons.get(3).icon.setImageResource(R.mipmap.practice_pause);
			break;
		case 2:
			buttons.get(4).icon.setVisibility(View.INVISIBLE);
			buttons.get(4).progressText.setVisibility(View.VISIBLE);
			buttons.get(4).progressText.setText("录音中");
			setProgressBar(buttons.get(4).progressBar, 0);
			buttons.get(4).progressBar.setVisibility(View.VISIBLE);
			break;
		case 3:
			setProgressBar(buttons.get(5).progressBar, 0);
			buttons.get(5).progressBar.setVisibility(View.VISIBLE);
			buttons.get(5).icon.setImageResource(R.mipmap.practice_pause);
			break;
		case 4:
			setProgressBar(buttons.get(4).progressBar, 1);
			buttons.get(4).progressText.setText(activity.getProgressText(PracticeModel.currentProcess));
			break;
		case 6:
			setProgressBar(buttons.get(5).progressBar, 1);
			buttons.get(5).icon.setImageResource(R.mipmap.practice_play_recorder);
			buttons.get(5).progressBar.setVisibility(View.INVISIBLE);
			break;
		case 7:
			setProgressBar(buttons.get(3).progressBar, 1);
			buttons.get(3).icon.setImageResource(R.mipmap.practice_listen);
			buttons.get(3).progressBar.setVisibility(View.INVISIBLE);
			break;
		case 41:
			buttons.get(4).icon.setVisibility(View.VISIBLE);
			buttons.get(4).progressText.setVisibility(View.GONE);
			buttons.get(4).progressBar.setVisibility(View.INVISIBLE);
			buttons.get(5).setState(true, 0, "", "");
			setAllButtonsEnabled(false);
			return false;
		default:
			return false;

		}
		return true;
	}
	
	private boolean applyStateViews(int state) {
		// Mirrors updateButtonsForState, except that type 0 always shows the pause icon and type
		// 41 also fills the record progress bar.
		switch (activity.getBookType()) {
		case 0:
			setProgressBar(buttons.get(3).progressBar, 0);
			buttons.get(3).progressBar.setVisibility(View.VISIBLE);
			buttons.get(3).icon.setImageResource(R.mipmap.practice_pause);
			break;
		case 1:
			setProgressBar(buttons.get(3).progressBar, 0);
			buttons.get(3).icon.setImageResource(R.mipmap.practice_pause);
			break;
		case 2:
			buttons.get(4).icon.setVisibility(View.INVISIBLE);
			buttons.get(4).progressText.setVisibility(View.VISIBLE);
			buttons.get(4).progressText.setText("录音中");
			setProgressBar(buttons.get(4).progressBar, 0);
			buttons.get(4).progressBar.setVisibility(View.VISIBLE);
			break;
		case 3:
			setProgressBar(buttons.get(5).progressBar, 0);
			buttons.get(5).progressBar.setVisibility(View.VISIBLE);
			buttons.get(5).icon.setImageResource(R.mipmap.practice_pause);
			break;
		case 4:
			setProgressBar(buttons.get(4).progressBar, 1);
			buttons.get(4).progressText.setText(activity.getProgressText(PracticeModel.currentProcess));
			break;
		case 6:
			setProgressBar(buttons.get(5).progressBar, 1);
			buttons.get(5).icon.setImageResource(R.mipmap.practice_play_recorder);
			buttons.get(5).progressBar.setVisibility(View.INVISIBLE);
			break;
		case 7:
			setProgressBar(buttons.get(3).progressBar, 1);
			buttons.get(3).icon.setImageResource(R.mipmap.practice_listen);
			buttons.get(3).progressBar.setVisibility(View.INVISIBLE);
			break;
		case 41:
			buttons.get(4).icon.setVisibility(View.VISIBLE);
			buttons.get(4).progressText.setVisibility(View.GONE);
			buttons.get(4).progressBar.setVisibility(View.INVISIBLE);
			buttons.get(5).setState(true, 0, "", "");
			setAllButtonsEnabled(false);
			setProgressBar(buttons.get(4).progressBar, 1);
			buttons.get(4).progressText.setVisibility(View.GONE);
			buttons.get(4).icon.setVisibility(View.VISIBLE);
			return false;
		default:
			return false;
		}
		return true;
	}
	
	private void restoreReportState() {
		// Only book type 41 changes anything: the record bar is set to full and its icon shown in
		// place of the progress text.
		switch (activity.getBookType()) {
		case 41:
			setProgressBar(buttons.get(4).progressBar, 1);
			buttons.get(4).progressText.setVisibility(View.GONE);
			buttons.get(4).icon.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 按钮类(用来实现按钮的状态切换)
	 */
	public class ViewFlowButton {
		/**
		 * The enabled flag, text and subText are the pending state written by setState and read
		 * only by render.
		 */
		public boolean enabled = false;

		public int mode = 0;

		public String text = "";

		public String subText = "";

		public LinearLayout layout = null;

		public ImageView icon = null;

		public TextView titleText = null;

		public AbCircleProgressBar progressBar = null;
		
		public View lineView = null;

		public TextView progressText = null;

		public ViewFlowButton(int layoutId, int iconId, int titleTextId, int progressBarId, int lineViewId, int progressTextId) {
			// Every sub-view lookup is guarded by layoutId, not by its own id; an id of 0 in the
			// constructor arguments marks a sub-view the button does not have.
			if (layoutId >= 1) {
				layout = (LinearLayout) contentLayout.findViewById(layoutId);
			}
			if (layoutId >= 1) {
				icon = (ImageView) contentLayout.findViewById(iconId);
			}
			if (layoutId >= 1) {
				titleText = (TextView) contentLayout.findViewById(titleTextId);
			}
			if (layoutId >= 1) {
				progressBar = (AbCircleProgressBar) contentLayout.findViewById(progressBarId);
			}
			if (layoutId >= 1) {
				lineView = contentLayout.findViewById(lineViewId);
			}
			if (layoutId >= 1) {
				progressText = (TextView) contentLayout.findViewById(progressTextId);
			}
		}

		/**
		 * 设置按钮状态
		 */
		public void setState(boolean enabled, int mode, String text, String subText) {
			// Stores values only; call render afterwards to apply them to the views.
			this.enabled = enabled;
			this.mode = mode;
			this.text = text;
			this.subText = subText;
		}

		/**
		 * 刷新按钮
		 */
		public void render() {
			// An enabled button is shown with its text, subText and divider line; a disabled one
			// is hidden with its line. Null titleText, progressText or lineView are skipped.
			if (this.enabled) {
				this.layout.setVisibility(View.VISIBLE);
				if (!CheckUtil.isEmpty(titleText)) {
					this.titleText.setText(this.text);
				}
				if (!CheckUtil.isEmpty(progressText)) {
					this.progressText.setText(this.subText);
				}
				if (!CheckUtil.isEmpty(lineView)) {
					lineView.setVisibility(View.VISIBLE);
				}
			} else {
				this.layout.setVisibility(View.GONE);
				if (!CheckUtil.isEmpty(lineView)) {
					lineView.setVisibility(View.GONE);
				}
			}
		}

		public void setSelectedBackground(boolean selected) {
			// True selects the white background used while recording; false restores the grouped
			// layout background.
			if (selected) {
				this.layout.setBackgroundResource(R.drawable.viewflow_group_layou_bg_white);
			}else {
				this.layout.setBackgroundResource(R.drawable.viewflow_button_group_layout);
			}
		}

	}
	
}
