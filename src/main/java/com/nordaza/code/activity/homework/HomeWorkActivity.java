/*
 * Shows a homework set, or a book of wrongly answered questions, as pager pages of big questions
 * that each hold small questions. onCreate reads intent extras to pick normal mode or
 * wrong-question mode (task id "-1") and the matching entity and base URL. It restores the saved
 * position, builds the pager and loads questions from the local database, asking the network only
 * when none are stored. addQuestions replaces the shared questions list and starts a progress run
 * with this activity as listener. Its callbacks rebuild the pager, broadcast to this activity's
 * own receiver so chooseThread jumps to the saved question, prepare resources, and save answers.
 * Exiting starts another progress run, and onEnd stores the position and entity before finishing.
 */
package com.nordaza.code.activity.homework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.homework.adapter.AnswerActionListener;
import com.nordaza.code.activity.homework.adapter.HGroupPagerAdapter;
import com.nordaza.code.activity.homework.widget.HomeWorkViewPage;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.homework.BigQuestion;
import com.nordaza.code.model.homework.HomeWorkListEntity;
import com.nordaza.code.model.homework.SmallQuestion;
import com.nordaza.code.net.FileListModel;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.NetRequest;
import com.nordaza.code.net.Token;
import com.nordaza.code.service.AudioPlayer;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.FileUtils;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.NetworkUtils;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.DialogManager;
import com.nordaza.ktslib.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 答题界面
 */
public class HomeWorkActivity extends BaseWorkActivity implements
		AnswerActionListener, BaseActivity.ProgressListener {
	/**
	 * Extra key under which openAnswerSheet passes a BigQuestion wrapping the current question
	 * list to AnswerSheetActivity.
	 */
	public static final String REPORT_JUMP_KEY = "HomeWorkReportActivity_put_jump";
	/**
	 * Extra key for a serialized HomeWorkListEntity, read in wrong-question mode when the type
	 * extra is not 1.
	 */
	public static final String PUT_KEY = "HomeWorkActivity_put";

	// 错题本
	public static final String WRONG_LIST_KEY = "HomeWorkActivity_put_iswronglist";

	/**
	 * Used both as the broadcast action and as the int extra key inside it; onProgressStart sends
	 * the value 0 that the receiver acts on.
	 */
	public static final String RECEIVER_TAG = "HOMEWORK_BROADCASTRECEIVER_TAG_ViewPage";

	private HomeWorkViewPage viewPage = null;// 页面管理
	private HGroupPagerAdapter pagerAdapter = null;// 适配

	/**
	 * Stays null when onCreate finds no entity, and then onCreate finishes without building views;
	 * most other methods dereference it without a check.
	 */
	private HomeWorkListEntity homeWork = null;// 当前作业数据实体

	/**
	 * Set in onCreate when the task id is "-1"; it selects the wrong-question loaders, network
	 * request and save path.
	 */
	private boolean isWrongMode = false;// false表示正常作业，true表示错题本模式

	private List<HomeWorkListEntity> homeWorkList = null;// 正常作业下的数据

	/**
	 * Prefix joined to relative audio paths in prepareQuestions; read from preferences by task id
	 * ("-1" in wrong mode) and replaced by base_url from a network response.
	 */
	private String baseUrl = "";// 前缀

	private boolean isPageScrolling = false;// 是否正在滑动
	/**
	 * Holds the previous positionOffsetPixels so onPageScrolled can tell when a drag has stopped
	 * moving the page.
	 */
	private int lastPageState = -1;// 记录ViewPage滑动停止位置

	/**
	 * Keeps the end-of-list overscroll from opening the answer sheet more than once; cleared again
	 * in onResume.
	 */
	private boolean isSubmitting = false;// 判断是否正在提交

	private String taskId = "", taskUnitId = "";// 作业ID
	private boolean isBookPractice = false, isUnused = false;

	private boolean isFromPractice = false;// 是否从同步练习跳转

	/**
	 * Read from preferences keyed by user id plus task id, with 1 as default; addQuestions writes
	 * 0 after blanking answers once, so later opens keep them.
	 */
	private int clearAnswerMode = 1;// 1 => 清除用户答案 0 => 不清除用户沙盒答案的数据

	/**
	 * Taken from the "type" extra; in wrong-question mode, 1 means the whole wrong-question book
	 * rather than a single passed entity.
	 */
	private int workType = 0;// 作业类型

	/**
	 * Zero means not yet computed, so getTotalSmallCount sums again on every call while the total
	 * is still 0.
	 */
	private int cachedSmallCount = 0;

	/**
	 * True when questions came from the local database; requestQuestions clears it, which makes
	 * prepareQuestions drop unsupported types and write each question back.
	 */
	private boolean isLoaded = true;

	/**
	 * 广播接收器，用于接收更换Adapter的广播.
	 */
	private BroadcastReceiver chooseReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra also reads as 0, so only a nonzero tag keeps the thread from
			// starting.
			int tag = intent.getIntExtra(RECEIVER_TAG, 0);
			if (tag == 0 && !CheckUtil.isEmpty(chooseThread)) {
				chooseThread.start();
			}
		}
	};

	/**
	 * 第一次时准备.
	 */
	private Thread chooseThread = new Thread() {

		@Override
		public void run() {
			try {
				// Waits 800 ms off the UI thread, then posts to it, because chooseQuestion and
				// closeProgressBar touch views.
				Thread.sleep(800);

				runOnUiThread(new Runnable() {
					public void run() {
						// Reads the saved position from the entity, not from selectedIndex, which
						// initViews has already reset to 0.
						chooseQuestion(homeWork.chooseItem,
								homeWork.chooseSubItem);
						NetRequest.getInstance().closeProgressBar(true);
					}
				});
			} catch (Exception e) {
			}
		}
	};

	// --< Action Bar Setting >-----------------------------------------------

	private void initActionBar() {
		if (!CheckUtil.isEmpty(homeWork)) {
			setCenterText(homeWork.getName());
		}

		// Redo sessions get no answer-sheet button; openAnswerSheet would only close the screen in
		// that mode.
		if (!homeWork.getIsDoWorkReDo()) {
			setRightTextAndClick(getString(R.string.homework_answer_sheet_title),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!CheckUtil.isEmpty(questions)) {
								openAnswerSheet();
							}
						}
					});
		}
	}

	// --< Exit or Back >-----------------------------------------------------

	boolean isBackPressed = true;

	/**
	 * Set by parseQuestions just before addQuestions, which merges stored user answers into fresh
	 * questions only when this is true.
	 */
	public boolean isFromNetwork = false;// 是否请求服务器

	/**
	 * Tells onPageSelected to apply selectedSubIndex to the newly selected page once;
	 * chooseQuestion sets it.
	 */
	protected boolean isJumping = false;// 是否需要跳转到指定小题

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the first back press that is not a key repeat triggers the exit; the flag is
			// not reset here, so later back presses are consumed with true and do nothing.
			if (isBackPressed && event.getRepeatCount() == 0) {
				isBackPressed = false;
				handleExit();
			}

		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		// The title bar's left button takes the same exit path as the back key.
		setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleExit();
			}
		});
	}

	@Override
	public void onBackPressed() {
		handleExit();
	}

	/**
	 * 打开答题卡.
	 */
	public void openAnswerSheet() {
		// Redo mode has no answer sheet: normal mode closes the screen and wrong mode does
		// nothing.
		if (homeWork.getIsDoWorkReDo()) {
			if (!isWrongMode) {
				finish();
			}
		} else {
			BigQuestion report = new BigQuestion();
			// The question list travels as a single extra wrapped in a BigQuestion.
			report.list = questions;
			Intent intent = new Intent(HomeWorkActivity.this,
					AnswerSheetActivity.class);
			intent.putExtra(REPORT_JUMP_KEY, report);
			intent.putExtra("homework_task_isunit_id", taskUnitId);
			intent.putExtra(WRONG_LIST_KEY, isWrongMode);
			// onActivityResult acts on this request code only when the result code is 2002.
			startActivityForResult(intent, 2001);
		}
	}

	/**
	 * 注销或退出.
	 */
	private void handleExit() {
		// Redo sessions finish at once without saving; other sessions start a progress run whose
		// listener callbacks save before finishing.
		if (isDoWorkReDo()) {
			finish();
		} else {
			startProgress("保存中...", false, this);
		}
	}

	@Override
	protected void onTick(int step) {
		// Book type 0 polls the shared player each tick and refreshes the current page; 7
		// refreshes once and then switches to -1; any other value does nothing.
		switch (getBookType()) {
		case 0:
			if (!CheckUtil.isEmpty(AudioPlayer.mediaPlayer)) {
				if (AudioPlayer.mediaPlayer.isPlaying()) {
					progress = AudioPlayer.mediaPlayer.getCurrentPosition();

					// The duration is read only while total is still at most 1, which in practice
					// means the first tick of a clip.
					if (total <= 1) {
						total = AudioPlayer.mediaPlayer.getDuration();
					}

					if (progress >= 1) {
						pagerAdapter.refreshPage(selectedIndex);
					}
				} else if (AudioPlayer.getPlayState() == 2) {
					if (progress >= 1) {
						pagerAdapter.refreshPage(selectedIndex);
					}
				} else {
					// Any other stopped state counts as finished by setting progress to total.
					progress = total;
				}
			} else {
				// Without a player, switch to 7 so the next tick refreshes the page once and stops
				// polling.
				setBookType(7);
			}
			break;
		case 7:
			pagerAdapter.refreshPage(selectedIndex);

			setBookType(-1);
			break;
		}
	}

	@Override
	protected void onStopped() {
	}

	// --< Construct Views >--------------------------------------------------

	private void initViewPager() {
		pagerAdapter = null;
		// The adapter builds its pages before the pager is bound to it, and is refreshed after
		// binding.
		pagerAdapter = new HGroupPagerAdapter(this, this);
		pagerAdapter.initPages();
		viewPage.init(this, pagerAdapter, this);
		pagerAdapter.refresh();

		viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// In practice mode the page being left gets a last refresh, because selectedIndex
				// still holds the old position at this point.
				if (isPracticeType()) {
					setBookType(7);
					pagerAdapter.refreshPage(selectedIndex);
				}

				submitting = false;
				selectedIndex = position;
				// Releases the old page's audio; book type -1 stops onTick from polling it.
				AudioPlayer.releasePlayer();
				setBookType(-1);

				if (isJumping) {
					isJumping = false;
					// Brings the new page to the small question chosen by chooseQuestion.
					pagerAdapter.applyValue(selectedIndex, selectedSubIndex);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Opens the answer sheet when a drag runs past the very end. The drag must have
				// stopped moving at offset 0 on the last big question, with the sub-index at its
				// last small question. Example: 5 big questions, current item 4, last one holding
				// 3 small questions, selectedSubIndex 2: 4 >= 5-1 and 2+1 >= 3 both hold.
				if (isPageScrolling
						&& lastPageState <= positionOffsetPixels
						&& lastPageState >= positionOffsetPixels
						&& lastPageState == positionOffsetPixels
						&& !CheckUtil.isEmpty(questions)
						&& viewPage.getCurrentItem() >= questions.size() - 1
						&& selectedSubIndex + 1 >= getSmallCount(selectedIndex)
						&& !isSubmitting && 0 == positionOffset
						&& position == viewPage.getCurrentItem()
						&& 0 == positionOffsetPixels && getBookType() != 1) {

					// Set before opening so later scroll callbacks in the same drag do not open it
					// again.
					isSubmitting = true;
					openAnswerSheet();
				}

				lastPageState = positionOffsetPixels;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Only dragging counts; settling and idle states both clear the flag, so
				// programmatic page changes never reach the answer-sheet branch.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					isPageScrolling = true;
				} else {
					isPageScrolling = false;
				}
			}
		});
	}

	private void initViews() {
		// This overwrites what loadChooseIndex just set; the saved position still lives in
		// homeWork.chooseItem and chooseSubItem.
		selectedIndex = 0;// 初始化
		selectedSubIndex = 0;

		viewPage = (HomeWorkViewPage) findViewById(R.id.homework_group);// 获取ViewPage
		initViewPager();
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Keeps the screen on while the student answers.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.homework_layout);// 设置为homework_layout

		taskId = getIntent().getStringExtra("homework_task_id");// 获取传过来的值
		taskUnitId = getIntent().getStringExtra("homework_task_isunit_id");// 获取传过来的值
		isBookPractice = getIntent().getBooleanExtra(
				"HOMEWORK_IS_BOOK_PRACTICE", false);
		isFromPractice = getIntent().getBooleanExtra(
				"is_from_homework_practice", false);
		// 是否要清空本地的用户答案的数据，1 => 清除 0 => 不清除
		clearAnswerMode = PreferencesUtil
				.getPreferences(
						"IS_CLEAR_USER_ANSWER"
								+ Token.getInstance().userMsgModel.getId() + taskId,
						1).intValue();
		workType = getIntent().getIntExtra("type", 0);

		// A task id of "-1" marks wrong-question mode; anything else is a normal homework looked
		// up in the database.
		if (taskId.compareTo("-1") == 0) {
			isWrongMode = true;
			// Type 1 loads the whole wrong-question book; otherwise the entity comes from the list
			// screen through PUT_KEY.
			if (workType == 1) {
				/** 错题本 */
				homeWork = HomeWorkListEntity.getErrorData("0");
			} else {
				/** 仅错题本 列表传过来的 */
				homeWork = (HomeWorkListEntity) getIntent().getSerializableExtra(PUT_KEY);
			}

			if (!CheckUtil.isEmpty(homeWork)) {
				if (!CheckUtil.isEmpty(homeWork.getTaskid())) {
					// In wrong mode the base URL is stored under the fixed "-1" suffix.
					baseUrl = PreferencesUtil.getPreferences("bigQuestion_BASE_URL" + "-1", "");// 获取资源路径
				}
			}
		} else {
			isWrongMode = false; // 正常作业
			if (!CheckUtil.isEmpty(taskUnitId)) {
				// With a unit id the lookup is narrowed to that unit; only the first matching
				// entity is used.
				homeWorkList = HomeWorkListEntity.selectOne(taskId, taskUnitId);// 数据库取数据
			} else {
				homeWorkList = HomeWorkListEntity.selectOne(taskId);// 数据库取数据
			}
			if (!CheckUtil.isEmpty(homeWorkList)) {
				homeWork = homeWorkList.get(0);
			}
			if (!CheckUtil.isEmpty(homeWork)) {
				if (!CheckUtil.isEmpty(homeWork.getTaskid())) {
					baseUrl = PreferencesUtil.getPreferences("bigQuestion_BASE_URL"
							+ homeWork.getTaskid(), "");
				}
			}
		}

		// Without an entity the activity closes before anything is registered, which is why
		// onDestroy checks homeWork before unregistering.
		if (CheckUtil.isEmpty(homeWork)) {
			finish();
		} else {
			messageHandler = new MessageHandler();

			// Order matters: the position is loaded, the pager is built, and the timer starts
			// before questions load and can start a progress run.
			loadChooseIndex();// 加载索引
			initViews();// 打开界面

			startTimer();// 启动计时器

			/* 初始化问题 */
			loadQuestions();
			/* 广播 */
			registerChooseReceiver();

			initActionBar();
			// getLocalPath resolves all audio and image files under this subfolder of the library
			// home directory.
			audioDir = "homework/";
		}
	}

	/**
	 * 预存答题内容.
	 */
	public void loadChooseIndex() {
		if (!CheckUtil.isEmpty(homeWork)) {
			selectedIndex = homeWork.chooseItem;
			selectedSubIndex = homeWork.chooseSubItem;
		} else {
			selectedIndex = 0;
			selectedSubIndex = 0;
		}
	}

	/**
	 * 记录答题内容.
	 */
	public void saveChooseIndex() {
		// Copies the live position into the entity; onEnd and onActivityResult are where it gets
		// written to storage.
		homeWork.chooseItem = selectedIndex;
		homeWork.chooseSubItem = selectedSubIndex;
	}

	// --< Override Methods >-------------------------------------------------

	@Override
	public void onResume() {
		super.onResume();

		isSubmitting = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		saveChooseIndex();
		// The done count is recounted from the database on every pause and stored as a string.
		homeWork.setCount_done(""+SmallQuestion.getDoWorkNum(homeWork.getTaskid()));
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		AudioPlayer.releasePlayer();

		// 只有在加载到作业时才注册了广播
		if (!CheckUtil.isEmpty(chooseReceiver) && !CheckUtil.isEmpty(homeWork)) {
			unregisterReceiver(chooseReceiver);

			chooseReceiver = null;
		}

		if (!CheckUtil.isEmpty(timer)) {
			timer.cancel();
			timer = null;
		}

		clearBitmapCache();

		pagerAdapter = null;
		// The adapter reference is dropped before asking for a collection, letting its pages be
		// released.
		System.gc();
	}

	// --< Listener >---------------------------------------------------------

	public List<BigQuestion> getBigQuestions(){
		return questions;
	}
	
	/**
	 * 获取总题目数量.
	 * 
	 * @return
	 */
	public synchronized int getTotalSmallCount() {
		// Returns the cached total once it is at least 1; otherwise sums getSmallQuestionNum over
		// all big questions.
		if (this.cachedSmallCount >= 1) {
			return this.cachedSmallCount;
		}

		this.cachedSmallCount = 0;

		for (BigQuestion bigQuestion : questions) {
			this.cachedSmallCount += bigQuestion.getSmallQuestionNum();
		}

		return cachedSmallCount;
	}
	
	/**
	 * 获取Bigquestion.
	 * @param index
	 * @return
	 */
	public BigQuestion getBigQuestion(int index){
		return questions.get(index);
	}

	/**
	 * 根据索引获取questions.
	 * 
	 * @param index
	 * @return
	 */
	public List<SmallQuestion> getSmallQuestions2(int index) {
		// An index past the end gives a new empty list rather than null.
		if (!CheckUtil.isEmpty(questions) && index < questions.size()) {
			return questions.get(index).getSmallQuestions();
		} else {
			return new ArrayList<SmallQuestion>();
		}
	}

	/**
	 * 获取大题下的小题数量，用于滑动.
	 * 
	 * @param bigIndex
	 * @return
	 */
	public int getSmallCount(int bigIndex) {
		// Returns 0 when the index is past the end or the big question has no small questions;
		// onPageScrolled relies on this.
		if (!CheckUtil.isEmpty(questions) && bigIndex < questions.size()
				&& !CheckUtil.isEmpty(questions.get(bigIndex).getSmallQuestions())) {
			return questions.get(bigIndex).getSmallQuestions().size();
		} else {
			return 0;
		}
	}

	/**
	 * 根据索引获取小题.
	 * 
	 * @param position
	 */
	public SmallQuestion getSmallQuestion(int position, int subPos) {
		// Gives null for an index past the end or a big question with no small questions, so
		// callers must check.
		if (!CheckUtil.isEmpty(questions) && position < questions.size()
				&& !CheckUtil.isEmpty(questions.get(position).getSmallQuestions())
				&& subPos < questions.get(position).getSmallQuestions().size()) {
			return questions.get(position).getSmallQuestions().get(subPos);
		} else {
			return null;
		}
	}

	/**
	 * 小题点击时回调.
	 * 
	 * @param subIndex
	 */
	@Override
	public void onAnswerSet(int subIndex) {

	}

	/**
	 * 小题答案被清除时回调.
	 * 
	 * @param subIndex
	 */
	@Override
	public void onAnswerCleared(int subIndex) {

	}

	/**
	 * 从数据库取数据加载questions.
	 */
	public void loadQuestions() {

		List<BigQuestion> questionlist = null;
		// Wrong mode with type 1 loads every wrong question; otherwise a finished entry (has_done
		// "1") uses the second wrong-question query. Normal mode loads by task id and student id.
		if (isWrongMode) {
			if (workType == 1) {
				questionlist = BigQuestion.getWrongAllList();
			} else {
				if (!CheckUtil.isEmpty(homeWork)
						&& "1".compareTo(homeWork.getHas_done()) == 0) {
					questionlist = BigQuestion.getWrongAllListTypeTwo();
				} else {
					questionlist = BigQuestion.getWrongAllList();
				}
			}
		} else {
			if (!CheckUtil.isEmpty(homeWork.getTaskid())) {
				questionlist = BigQuestion.getAllList(homeWork.getTaskid(),
						homeWork.getStudentId());
			}
		}
		if (!CheckUtil.isEmpty(questionlist)) {
			addQuestions(true, questionlist);// 添加问题
			// Local data keeps isLoaded true, so prepareQuestions neither filters types nor writes
			// questions back.
			isLoaded = true;
		}

		/** 先读缓存后 网络请求 */
		if (!CheckUtil.isEmpty(homeWork) && isNetworkAvailable(this)
				&& CheckUtil.isEmpty(questions)) {
			if (NetworkUtils.isWifiConnected(this)) {
				requestQuestions();
			} else {
				// Any open dialog is closed first; on mobile data the user confirms the download,
				// and cancelling closes the screen.
				DialogManager.getInstance().dismissDialog(true);
				DialogManager.getInstance().showConfirmDialog(this,"","\n当前使用的是手机流量，继续下载会产生流量费用!\n",
						null, "下载", "取消", new DialogManager.OkCancelListener() {

							@Override
							public void clickOk(String string) {
								requestQuestions();
							}

							@Override
							public void clickCancel() {
								finish();
							}
						});
			}
		}
	}

	/**
	 * 保存问题.
	 */
	public void saveWrongList() {
		// An empty list deletes every stored wrong question instead of saving nothing.
		if (!CheckUtil.isEmpty(questions)) {
			BigQuestion.saveErrorList(questions);
		} else {
			BigQuestion.delWrongAll();
		}
	}

	/**
	 * 请求questions.
	 */
	private void requestQuestions() {
		// Marks the coming data as network-sourced for prepareQuestions.
		isLoaded = false;
		if (isWrongMode) {// 错题本
			NetLoading.getInstance().getErrorHomeWorkList(this, false,
					new RequestInfo.NetRequestCallback() {

						@Override
						public void requestSuccess(Exception ex, int statusCode,
								String content, boolean isCache) {
							if (statusCode == 200) {
								BigQuestion report = ModelParser.parseModel(
										content, BigQuestion.class);
								// Questions are added only when the response parses, passes
								// CheckCode and has a non-empty list; otherwise nothing changes
								// and no toast is shown.
								if (!CheckUtil.isEmpty(report)
										&& report.CheckCode()
										&& !CheckUtil.isEmpty(report.getData())
										&& !CheckUtil.isEmpty(report.getData()
												.getList())) {

									baseUrl = report.getData().getBase_url();
									buildBaseUrl(baseUrl, "-1");
									addQuestions(false, report.getData().list);// 添加问题
								}
							} else {
								ToastUtil.toast("获取作业失败，请稍候重试!");
							}
						}
					});
		} else {// 普通作业列表
			NetLoading.getInstance().getHomeWorkQuestionList(this, false,
					isDoWorkReDo(), homeWork.getTaskid(), homeWork.getStudentId(),
					new RequestInfo.NetRequestCallback() {
						@Override
						public void requestSuccess(Exception ex, int statusCode,
								String content, boolean isCache) {
							// A body without "type_content" is treated as status 201, so it shows
							// the failure toast even when the HTTP status is 200.
							int code = statusCode;
							// 不含题目内容时视为失败
							if (content.indexOf("type_content") <= -1) {
								code = 201;
							}

							if (code == 200) {
								parseQuestions(content);
							} else {
								ToastUtil.toast("获取作业失败，请稍候重试!");
							}
						}

					});
		}
	}

	@Override
	public boolean onProgressStart() {
		// 加载页面
		initViewPager();
		// Broadcasts to this activity's own receiver with tag 0 so chooseThread jumps to the saved
		// question after the pager is rebuilt.
		Intent i = new Intent(RECEIVER_TAG);
		i.putExtra(RECEIVER_TAG, 0);
		sendBroadcast(i);
		return false;
	}

	@Override
	public boolean onProgressSuccess() {
		prepareQuestions(true);
		return false;
	}

	@Override
	public boolean onProgressFailure() {
		// A wrong-question set already marked done (has_done "1") is not saved again.
		if (isWrongMode) {

			/** 判断是否是已完成的错题 重复 */
			if (!CheckUtil.isEmpty(homeWork)
					&& "1".compareTo(homeWork.getHas_done()) != 0) {
				saveWrongList();
			}
		} else {
			// Normal mode stores every question, then recounts done small questions for the
			// entity.
			BigQuestion.saveAllList(false,questions);
			int doNum = SmallQuestion.getDoWorkNum(homeWork.getTaskid());// 已做题
			
			homeWork.setCount_done(""+doNum);
		}
		return false;
	}

	@Override
	public boolean onEnd() {
		saveChooseIndex();// 保存
		// Task id "-1" entities are kept in the error-list store; all others in the normal
		// homework store.
		if (!CheckUtil.isEmpty(homeWork)
				&& "-1".compareTo(homeWork.getTaskid()) == 0) {
			HomeWorkListEntity.saveOrUpdateErrorListData(homeWork);// 保存修改作业
		} else {
			HomeWorkListEntity.saveOrUpdate(homeWork);// 保存修改作业
		}
		// Result code 1002 reports a normal save-and-exit to the caller.
		setBackResult(1002, true);
		finish();
		return false;
	}

	// --< Questions Methods >------------------------------------------------

	public void addQuestions(boolean isLocal, List<BigQuestion> questionlist) {
		// Clears the shared list in place rather than replacing it, so holders of the same list
		// see the new contents.
		if (!CheckUtil.isEmpty(questions)) {
			questions.clear();
		}

		/** 在打开本地答题需要使用同步练习的本地答题保存 */
		if (isFromPractice && !CheckUtil.isEmpty(questionlist)) {
			if (clearAnswerMode == 1) {
				/** 清除用户答案 */
				for (int i = 0; i < questionlist.size(); i++) {
					if (!CheckUtil.isEmpty(questionlist.get(i).getSmallQuestions())) {
						for (int j = 0; j < questionlist.get(i).getSmallQuestions().size(); j++) {
							questionlist.get(i).getSmallQuestions().get(j).setUseranswer("");
						}
					}
				}
				// This saves the list whose answers were just blanked. The flag is then set to 0,
				// so later opens keep the stored answers.
				BigQuestion.saveAllList(false, questionlist);
				PreferencesUtil.putPreferences(
						"IS_CLEAR_USER_ANSWER"
								+ Token.getInstance().userMsgModel.getId() + taskId,
						0);
			} else if (clearAnswerMode == 0) {
				List<BigQuestion> userAnserlist = BigQuestion.getAllList(
						homeWork.getTaskid(), homeWork.getStudentId());
				if (isFromNetwork && !CheckUtil.isEmpty(userAnserlist)
						&& !CheckUtil.isEmpty(questionlist)) {
					/** 将用户做过的数据给合并过来 */
					for (int i = 0; i < questionlist.size(); i++) {
						for (int j = 0; j < userAnserlist.size(); j++) {
							if (questionlist.get(i).getBigid()
									.compareTo(userAnserlist.get(j).getBigid()) == 0) {
								if (!CheckUtil.isEmpty(questionlist.get(i).getInfo())
										&& !CheckUtil.isEmpty(userAnserlist.get(j)
												.getInfo())) {
									for (int n = 0; n < questionlist.get(i).getInfo()
											.size(); n++) {
										for (int m = 0; m < userAnserlist.get(j)
												.getInfo().size(); m++) {
											if (questionlist.get(i).getInfo()
													.get(n).getSmallid()
													.compareTo(
															userAnserlist.get(j)
																	.getInfo()
																	.get(m)
																	.getSmallid()) == 0) {
												questionlist.get(i).getInfo().get(n)
														.setUseranswer(userAnserlist.get(j).getInfo().get(m).getUseranswer());
												questionlist.get(i).getInfo().get(n)
														.setIsdo(userAnserlist.get(j).getInfo().get(m).getIsdo());
												questionlist.get(i).getInfo().get(n)
														.setIstrue(userAnserlist.get(j).getInfo().get(m).getIstrue());
												questionlist.get(i).getInfo().get(n)
														.setStatus(userAnserlist.get(j).getInfo().get(m).getStatus());
												questionlist.get(i).getInfo().get(n)
														.setIsarrange(userAnserlist.get(j).getInfo().get(m).getIsarrange());
											}
										}

									}
								}
							}
						}
					}
				}
			}
		}
		questions.addAll(questionlist);

		// 开启进度条
		startProgress("加载中...", true, this);
	}

	/**
	 * 问题解析.
	 * 
	 * @param content
	 */
	public void parseQuestions(String content) {
		// Any parse or data error is printed and swallowed, so the question list stays as it was.
		try {
			BigQuestion report = ModelParser.parseModel(content,
					BigQuestion.class);
			if (report.CheckCode()) {
				if (!CheckUtil.isEmpty(report.data)) {
					if (!CheckUtil.isEmpty(report.data.list)) {
						baseUrl = report.data.getBase_url();
						// The base URL is taken from buildBaseUrl's return value, which
						// prepareQuestions then prefixes to audio paths.
						baseUrl = buildBaseUrl(baseUrl, homeWork.getTaskid());
						// Must be set before addQuestions so the answer merge in mode 0 runs.
						isFromNetwork = true;
						addQuestions(false, report.data.list);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 连接题目及题目资源.
	 * 
	 * @param isAll
	 */
	public void prepareQuestions(boolean isAll) {

		// 网络加载时只保留支持的题型
		for(int i = questions.size()-1;!isLoaded && i>=0 && !CheckUtil.isEmpty(questions);i--){
			switch (questions.get(i).getType()) {
			case "3":
			case "1":
			case "2":
			case "5":
			case "6":
			case "4":
				break;
			default:
				questions.remove(i);
			}
		}
		
		for (BigQuestion question : questions) {
			question.setStudentId(homeWork.getStudentId());
			// 大题
			if (!CheckUtil.isEmpty(question.getAudio())) {
				// Big-question audio missing on disk is queued with its remote URL (base URL plus
				// relative path) and its local target.
				if (!ensureFileExists(getLocalPath(question.getAudio()))) {
					resourceFileList.add(new FileListModel(getBaseUrl()
							+ question.getAudio(), getLocalPath(question
							.getAudio())));
				}
			}
			if (!CheckUtil.isEmpty(question.getSmallQuestions())) {
				for (SmallQuestion smallQuestion : question
						.getSmallQuestions()) {
					// Each small question parses its choices, text and answer from the big
					// question's type and type_content.
					smallQuestion.getChooseJson(question.getType(),
							question.getType_content());// json
					smallQuestion.getQuestionJson(question.getType(),
							question.getType_content());
					smallQuestion.getAnserJson(question.getType(),
							question.getType_content());

					/* 处理是否做过 */
					if (CheckUtil.isEmpty(smallQuestion.getUseranswer())) {
						smallQuestion.setIsdo(0);
					} else {
						smallQuestion.setIsdo(1);
					}
					smallQuestion.setStudentId(homeWork.studentId);
					// The small question's work id comes from the big question's task id.
					smallQuestion.setWorkid(question.getTaskid());

					if (!CheckUtil.isEmpty(smallQuestion.getAudio())) {
						if (!FileUtils.checkFileLExists(getLocalPath(smallQuestion
								.getAudio()))) {
							resourceFileList.add(new FileListModel(
									getBaseUrl() + smallQuestion.getAudio(),
									getLocalPath(smallQuestion.getAudio())));
						}
					}

					// Which extra audio a small question has depends on the big question's type.
					if (!CheckUtil.isEmpty(smallQuestion.getSmallAudio(question
							.getType()))) {
						if (!FileUtils.checkFileLExists(getLocalPath(smallQuestion
								.getSmallAudio(question.getType())))) {
							resourceFileList
									.add(new FileListModel(
											getBaseUrl()
													+ smallQuestion
															.getSmallAudio(question
																	.getType()),
											getLocalPath(smallQuestion
													.getSmallAudio(question
															.getType()))));
						}
					}
				}
			}
			if (isWrongMode) {
				question.setIswrong(1);
			}

			// Network-sourced questions are written to the database as they are prepared.
			if (!isLoaded) {
				BigQuestion.saveOrUpdate(true, question);
			}
		}
		// Fetches every queued missing resource.
		downloadResourceFiles();

	}

	/**
	 * Builds a path under the home directory and audioDir, creating the folder first. A path
	 * escaping it falls back to the bare file name, then to the folder itself. Example: "../x.mp3"
	 * resolves outside, so "x.mp3" is used; "..", whose name is still "..", yields the folder.
	 */
	public static String getLocalPath(String url) {
		String base = KutingshuoLibrary.getInstance().getHomeDir() + audioDir;
		File file = new File(base);
		if (!file.exists()) {
			file.mkdirs();
		}
		String path = base + url;
		if (!isInsideFolder(file, new File(path))) {
			path = base + new File(String.valueOf(url)).getName();
			if (!isInsideFolder(file, new File(path))) {
				path = base;
			}
		}
		return path;
	}

	/**
	 * Adding a trailing separator stops a sibling such as "homework2" from matching the prefix
	 * "homework"; an IOException counts as outside.
	 */
	private static boolean isInsideFolder(File dir, File target) {
		try {
			String dirPath = dir.getCanonicalPath();
			if (!dirPath.endsWith(File.separator)) {
				dirPath = dirPath + File.separator;
			}
			return target.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}

	// ----< Switch Questions >---------------------------------------

	private void chooseQuestion(int chooseItem, int chooseSubItem) {
		// Negative indices are ignored. The method also returns early when selection and pager
		// already show the target, or when the target and selection are both 0,0.
		if (chooseItem > -1 && chooseSubItem > -1) {
			if ((chooseItem == 0 && chooseSubItem == 0
					&& selectedIndex == chooseItem && selectedSubIndex == chooseSubItem)
					|| (selectedIndex == chooseItem
							&& selectedSubIndex == chooseSubItem && selectedIndex == viewPage
								.getCurrentItem())) {
				return;
			}

			if (selectedIndex == chooseItem && selectedSubIndex != chooseSubItem) {

				// isJumping makes onPageSelected apply the sub-index after the page change lands.
				// applyValue is also called directly, because paging to the same page may not
				// fire onPageSelected.
				isJumping = true;
				selectedIndex = chooseItem;
				selectedSubIndex = chooseSubItem;
				viewPage.setCurrentItem(chooseItem, true);
				pagerAdapter.applyValue(chooseItem, chooseSubItem);
			} else if (selectedIndex != chooseItem
					&& selectedSubIndex == chooseSubItem) {
				// The sub-index is unchanged, so onPageSelected is told not to call applyValue.
				isJumping = false;
				selectedIndex = chooseItem;
				selectedSubIndex = chooseSubItem;
				viewPage.setCurrentItem(chooseItem, true);
			} else {
				// Reached when both indices differ, or when the selection already matches but the
				// pager shows another page; onPageSelected applies the sub-index.
				isJumping = true;
				selectedIndex = chooseItem;
				selectedSubIndex = chooseSubItem;
				viewPage.setCurrentItem(chooseItem, true);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2001
				&& resultCode == 2002) {
			// Command 1 jumps to the question picked on the answer sheet, defaulting to 0,0.
			// Command 2 marks the work done, saves it to the matching store, returns 1004 and
			// closes.
			int cmd = data.getIntExtra("INTENT_RESULT_BACK", -1);
			if (cmd == 1) {
				chooseQuestion(data.getIntExtra(
						"homework_to_answer_back_chooseitem", 0),
						data.getIntExtra(
								"homework_to_answer_back_choosesubitem",
								0));
			} else if (cmd == 2) {
				if (!CheckUtil.isEmpty(homeWork)) {
					homeWork.setHas_done("1");
					if ("-1".compareTo(homeWork.getTaskid()) == 0) {
						HomeWorkListEntity.saveOrUpdateErrorListData(homeWork);
					} else {
						HomeWorkListEntity.saveOrUpdate(homeWork);
					}
				}
				setBackResult(1004, true);
				finish();
			}
		}
	}

	/**
	 * 接收切换Adapter的广播.
	 */
	private void registerChooseReceiver() {
		IntentFilter doIntentFilter = new IntentFilter();
		doIntentFilter.addAction(HomeWorkActivity.RECEIVER_TAG);
		// Registered only when an entity was found, matching the check in onDestroy.
		registerReceiver(chooseReceiver, doIntentFilter);
	}

	public String getBaseUrl() {
		return baseUrl;
	}
	
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	@Override
	public void loadBitmap(String filePath) {
		// Decodes the local copy of the file scaled to 300 by 300.
		loadScaledBitmap(getLocalPath(filePath), filePath, 300, 300);
	}

	public boolean isDoWorkReDo() {
		// False when no entity is loaded, so handleExit then takes the saving path.
		return !CheckUtil.isEmpty(homeWork) && homeWork.getIsDoWorkReDo();
	}

}
