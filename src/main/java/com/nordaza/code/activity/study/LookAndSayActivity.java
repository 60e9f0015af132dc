/*
 * Runs the follow-along reading screen: it builds a unit's audio directory from intent extras,
 * loads that unit's sentences from XML, attaches any saved course records to them, and lists them.
 * The adapter's play, record and replay taps are posted as messages 0, 1 and 2 to PlaybackHandler,
 * which drives the static AudioPlayer and changes the book type held by BaseActivity. onTimerTick
 * reads that shared book type to advance progress, collect and score recognizer results, and
 * persist each sentence. On pause, changed sentence records are saved and, when scoring, a unit
 * average is stored. On destroy, an upload or sync service is started depending on isScoring.
 */
package com.nordaza.code.activity.study;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvovio.libspeechane.Recorder;
import com.norvovio.libspeechane.Recording;
import com.nordaza.code.activity.study.adapter.LookAndSayAdapter;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.BookDB.NewCourseModel;
import com.nordaza.code.model.BookDB.UserMessageModel;
import com.nordaza.code.model.XML.SentenceScoreXML;
import com.nordaza.code.model.XML.SentenceXML;
import com.nordaza.code.model.XML.UnitXML;
import com.nordaza.code.model.model.UserReadBookMsg;
import com.nordaza.code.net.Token;
import com.nordaza.code.service.AudioPlayer;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.FileUtils;
import com.nordaza.code.util.Log;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ScoreUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.XRecyclerView;
import com.nordaza.ktslib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 跟读界面
 */
public class LookAndSayActivity extends BaseSayActivity implements View.OnClickListener {

	private XRecyclerView listView = null;

	/**
	 * Replaced in onCreate by the serialized unit from the intent; its unitId builds audioDir, and
	 * its id keys the course lookup and the saved-position preference.
	 */
	private UnitXML unit = new UnitXML();
	private LookAndSayAdapter adapter = null;

	private TextView scoreTitleView = null;
	private LinearLayout scoreTitleLayout = null;

	private String unitTitle = "";
	/**
	 * Relative to the library home directory and always ends with "/", so a sentence's mp3 name
	 * can be appended directly.
	 */
	private String audioDir = "";
	/**
	 * Empty or "0" selects the plain directory form; any other value is prepended before
	 * "2curriculum_".
	 */
	private String bookPrefix = "";
	private List<UserMessageModel> userMessages = null;

	/**
	 * Used only when exitArmed is true: a second back press within 2000 ms of this time exits the
	 * process.
	 */
	private long lastBackPressTime = 0;
	public boolean exitArmed = false;
	/**
	 * Created at the end of onCreate, after the adapter, so adapter callbacks must not fire before
	 * onCreate returns.
	 */
	private PlaybackHandler playbackHandler = null;

	List<NewCourseModel> courseList ;
	/**
	 * Messages carry the action in what (0 play the original, 1 record, 2 replay the user's
	 * recording) and the sentence position in arg1.
	 */
	public class PlaybackHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			int position = msg.arg1;
			switch (what){
				case 0:
					// Any recording in progress is finished and the play-all button is reset
					// before a single sentence is played.
					finishRecording();
					updatePlayAllButton(0);
					if (BaseActivity.isWriteType()) {
						AudioPlayer.releasePlayer();
						BaseActivity.setBookType(6);
						onTimerTick(0);
					}
					// The play state is read before the callback is replaced; idle states start
					// playback, while playing and paused toggle instead.
					int stateOnTap = AudioPlayer.getPlayState();

					currentSentence = position;

					AudioPlayer.setCallback(new AudioPlayer.PlayerCallback() {
						@Override
						public boolean onStopped(boolean stopped) {
							return false;
						}

						@Override
						public boolean onItemStarted(int index) {
							return false;
						}

						@Override
						public boolean onItemCompleted(int index) {
							// A listen is counted only when the player reports an index of -1 or
							// below, currentSentence is within the list, and that sentence has a
							// course model; otherwise only the state changes.
							if (!CheckUtil.isEmpty(getCurrentSentences()) && index <= -1
									&& currentSentence >= 0 && currentSentence <= getCurrentSentences().size()-1
									&& !CheckUtil.isEmpty(getCurrentSentences().get(currentSentence).newCourseModel)
									) {
								getCurrentSentences().get(currentSentence).newCourseModel.listen ++;
								getCurrentSentences().get(currentSentence).newCourseModel.needUpdate = 1;
							}

							// Type 7 makes the next onTimerTick refresh the list, return to -1 and
							// save listen progress.
							BaseActivity.setBookType(7);
							if (!CheckUtil.isEmpty(adapter)) {
								adapter.setCurrentState(getBookType());
							}

							return false;
						}

						@Override
						public boolean onPrepared2(boolean prepared) {
							return false;
						}
					});

					switch (stateOnTap) {
						// 空闲
						case 0:
						case 3:

							// Zeroing timeLimit makes updateProgress read the new track's
							// duration, because it re-reads the duration whenever timeLimit is 1
							// or less.
							timeLimit = 0;
							elapsedCount = 0;

							AudioPlayer.playTmpFile(KutingshuoLibrary.getInstance().getHomeDir() + audioDir
									+ getCurrentSentences().get(position).getMp3(), LookAndSayActivity.this);

							// The adapter gets the current state before the type becomes 0; once
							// it is 0, onTimerTick keeps calling updateProgress.
							adapter.setCurrentState(getBookType());
							BaseActivity.setBookType(0);

							break;
						// 正在播放
						case 1:
							AudioPlayer.pausePlayback();
							BaseActivity.setBookType(0);
							adapter.refreshAll();
							break;
						// 暂停播放
						case 2:
							AudioPlayer.resumePlayback();
							BaseActivity.setBookType(0);
							adapter.refreshAll();
							break;
						default:
							break;
					}
					break;

				case 1:

					try{
						updatePlayAllButton(0);

						// Clamps the tapped position: with 5 sentences, 7 becomes 4 and -2 becomes
						// 0. With an empty list the result is -1, the get below throws, and the
						// catch closes the screen.
						int targetIndex = 0;
						if (position >= getCurrentSentences().size()) {
							targetIndex = getCurrentSentences().size() - 1;
						} else if (position > 0) {
							targetIndex = position;
						}

						AudioPlayer.releasePlayer();

						finishRecording();

						// A pending practice or write state is closed by setting 7 or 6 and
						// running one tick at once, so its progress is saved before recording
						// starts.
						if (BaseActivity.isPracticeType()) {
							AudioPlayer.releasePlayer();
							BaseActivity.setBookType(7);
							onTimerTick(0);
						}
						if (BaseActivity.isWriteType()) {
							AudioPlayer.releasePlayer();
							BaseActivity.setBookType(6);
							onTimerTick(0);
						}

						currentSentence = targetIndex;

						getCurrentSentences().get(targetIndex).newCourseModel.needUpdate = 1;

						beginSentenceRecord(targetIndex);

					} catch (Exception | UnsatisfiedLinkError e) {
						e.printStackTrace();
						setBackResult(1105,true);
						LookAndSayActivity.this.finish();
					}

					break;
				case 2:
					currentSentence = position;

					// onRecordFinished clears the playlist after the recording stops, so replay
					// begins from a clean player.
					finishRecording();

					onRecordFinished();

					updatePlayAllButton(0);

					if (BaseActivity.isPracticeType()) {
						AudioPlayer.releasePlayer();
						BaseActivity.setBookType(7);
						onTimerTick(0);
					}

					BaseActivity.setBookType(3);
					// On completion the type moves to 6 and the player is released; onTimerTick's
					// case 3 also moves to 6 once the player object is gone.
					AudioPlayer.setCallback(new AudioPlayer.PlayerCallback() {
						@Override
						public boolean onStopped(boolean stopped) {
							return false;
						}

						@Override
						public boolean onItemStarted(int index) {
							return false;
						}

						@Override
						public boolean onItemCompleted(int index) {
							BaseActivity.setBookType(6);
							if (!CheckUtil.isEmpty(adapter)) {
								adapter.setCurrentState(getBookType());
							}

							AudioPlayer.releasePlayer();
							return false;
						}

						@Override
						public boolean onPrepared2(boolean prepared) {
							return false;
						}
					});

					switch (AudioPlayer.getPlayState()) {
						case 0:
						case 3:

							timeLimit = 0;
							elapsedCount = 0;

							// Plays the saved last-attempt file if the sentence has a recordmp3
							// and that file exists; otherwise it falls back to the temporary WAV.
							if (!CheckUtil.isEmpty(getCurrentSentences().get(position).newCourseModel.recordmp3)) {
								String recordPath = KutingshuoLibrary.getInstance().getHomeDir()
										+ getRecordDirectory(getCurrentSentences().get(position))
										+ getLastRecordFileName(getCurrentSentences().get(position));

								if (FileUtils.checkFileLExists(recordPath))
									AudioPlayer.playTmpFile(recordPath, LookAndSayActivity.this);
								else
									AudioPlayer.playTmpWav(LookAndSayActivity.this);
							} else {
								AudioPlayer.playTmpWav(LookAndSayActivity.this);
							}

							BaseActivity.setBookType(3);
							break;
						// 正在播放
						case 1:
							AudioPlayer.pausePlayback();
							BaseActivity.setBookType(3);
							break;
						// 暂停播放
						case 2:
							AudioPlayer.resumePlayback();
							BaseActivity.setBookType(3);
							break;
						default:
							break;
					}
					adapter.setCurrentState(getBookType());
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this window is visible, so recording and playback are not cut
		// off by screen timeout.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.study_lookandsay_activity);

		bookPrefix = getIntent().getStringExtra(AppConstants.PICKTYPE);

		tipLayout = (LinearLayout) findViewById(R.id.tip_dialog_default);
		tipTitleView = (TextView) findViewById(R.id.dialog_msgtitle_text);
		tipContentView = (TextView) findViewById(R.id.dialog_msg_text);
		tipCloseView = (TextView) findViewById(R.id.dialog_ok_bt);
		tipConfirmView = (TextView) findViewById(R.id.dialog_cancel_bt);

		findScoreViews();

		listView = (XRecyclerView) findViewById(R.id.study_lookandsay__list);
		listView.setLayoutManager(new LinearLayoutManager(this));
		listView.setItemAnimator(null);

		scoreTitleView = (TextView) findViewById(R.id.study_lookandsay_score_title);

		// Scoring mode titles the page "跟读练习" and hides the score title; otherwise the unit title
		// and name are shown and user messages are loaded below.
		isScoring = getIntent().getBooleanExtra(AppConstants.LOOKANDSAY_READING_UNIT_ISPOINT, false);
		unit = (UnitXML) getIntent().getSerializableExtra(AppConstants.LOOKANDSAY_READING_UNIT);
		unitTitle = getIntent().getStringExtra(AppConstants.LOOKANDSAY_READING_UNITNAME);

		recordPathPrefix = getIntent().getStringExtra(AppConstants.LOOKANDSAY_READING_UNIT_BOOKID);

		scoreTitleLayout = (LinearLayout) findViewById(R.id.study_lookandsay_score_title_lay);
		if (isScoring) {
			this.setCenterText("跟读练习");
			scoreTitleLayout.setVisibility(View.GONE);
		} else {
			this.setCenterText(unitTitle);
			scoreTitleView.setText(unit.name);
		}

		// Example: application id A, book 12 and unit 3 give "curriculum_A_book_12_unit_3/";
		// bookPrefix "x" gives "x2curriculum_A_book_12_unit_3/".
		if (!CheckUtil.isEmpty(unit)) {
			if (CheckUtil.isEmpty(bookPrefix)) {
				audioDir = "curriculum_" + ServerConfig.getInstance().applicationId + "_book_" + recordPathPrefix + "_unit_"
						+ unit.unitId + "/";
			} else {
				if (bookPrefix.compareTo("0") == 0) {
					audioDir = "curriculum_" + ServerConfig.getInstance().applicationId + "_book_" + recordPathPrefix
							+ "_unit_" + unit.unitId + "/";
				} else {
					audioDir = bookPrefix + "2curriculum_" + ServerConfig.getInstance().applicationId + "_book_"
							+ recordPathPrefix + "_unit_" + unit.unitId + "/";
				}
			}
			List<SentenceXML> unitSentences = SentenceXML.getXMLSentenceData(audioDir
					+ unit.getUrl());

			// Falls back to the read-point XML format, then to an empty list, so the later loops
			// never see null.
			if (CheckUtil.isEmpty(unitSentences)) {
				unitSentences = SentenceXML.getReadPointXMLSentenceData(audioDir
						+ unit.getUrl());
			}

			if (CheckUtil.isEmpty(unitSentences)) {
				unitSentences = new ArrayList<>();
			} else {
				selectedIndex = unitSentences.get(0).getCourseId();
			}

			List<NewCourseModel> courseList = NewCourseModel.getCouseList(unit.id);

			if (!CheckUtil.isEmpty(unitSentences)) {
				// Restores the last tapped sentence saved under "lookandsay" plus unit.id by
				// onItemClick; with no sentences it keeps its prior value.
				currentSentence = PreferencesUtil.getPreferences("lookandsay" + unit.id, 0);
			}

			// Pairs each course record with the first sentence whose id equals the record's
			// curriculumId, then copies the sentence id into the record's id.
			if (!CheckUtil.isEmpty(courseList)) {
				for (int i = 0; i < courseList.size(); i++) {
					for (int j = 0; j < unitSentences.size(); j++) {
						if (courseList.get(i).getCurriculumId() == unitSentences.get(j).getId()) {
							unitSentences.get(j).newCourseModel = courseList.get(i);
							unitSentences.get(j).newCourseModel.id = unitSentences.get(j).getId();
							break;
						}
					}
				}
			}

			addSentenceList(unitSentences);

			if (!isScoring) {
				loadUserMessages();
			}

			// Play, say and replay taps are not handled here; they are queued to playbackHandler
			// as messages 0, 1 and 2 with the position in arg1.
			adapter = new LookAndSayAdapter(this, currentSentence, new LookAndSayAdapter.OnSentenceActionListener() {
				@Override
				public void onItemClick(int position) {
					currentSentence = position;
					PreferencesUtil.putPreferences("lookandsay" + unit.id, currentSentence);
					// In listen mode the list is not scrolled to the tapped row.
					if (BaseActivity.isListenType() == false) {
						scrollToItem(position);
					}
				}

				@Override
				public void onPlayClick(int position) {
					Message msg = playbackHandler.obtainMessage(0);
					msg.arg1 = position;
					playbackHandler.sendMessage(msg);
				}

				@Override
				public void onSayClick(int position) {
					Message msg = playbackHandler.obtainMessage(1);
					msg.arg1 = position;
					playbackHandler.sendMessage(msg);
				}

				@Override
				public void onReplayClick(int position) {
					Message msg = playbackHandler
							.obtainMessage(2);
					msg.arg1 = position;
					playbackHandler.sendMessage(msg);
				}

				@Override
				public void onDisplayUpdated(int position, String score) {
					currentSentence = position;
					// Stores the adapter's display string and marks the record dirty so onPause or
					// a later save writes it.
					getCurrentSentences().get(position).newCourseModel.clorDisplay = score;
					getCurrentSentences().get(position).newCourseModel.needUpdate = 1;
				}
			});
			adapter.setCurrentState(getBookType());
			listView.setAdapter(adapter);
		}
		startRecordingTimer();
		playbackHandler = new PlaybackHandler();
	}
	/**
	 * Keeps one "textword" record per user and unit whose length equals the sentence count: it
	 * creates one with id equal to the current total plus one, or updates the first record's
	 * length when it differs.
	 */
	private void loadUserMessages() {
		String userId = PreferencesUtil.getPreferences("USER_ID_LOGIN", "");
		userMessages = UserMessageModel
				.getAllList(userId, unit.unitId, unit.id, "textword");
		int count1 = UserMessageModel.getAllListSize();
		if (CheckUtil.isEmpty(userMessages) || (!CheckUtil.isEmpty(userMessages) && userMessages.size()<=0)) {
			UserMessageModel msg = new UserMessageModel(count1 + 1, userId, unit.unitId,unit.id, 0, 0,
					getCurrentSentences().size(), 0, "textword");
			UserMessageModel.save(msg);
		}else{
			if(userMessages.get(0).length!=getCurrentSentences().size()){
				userMessages.get(0).length = getCurrentSentences().size();
				UserMessageModel.saveOrUpdateList(userMessages);
			}
		}
	}
	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Stops any recording left running; startTime is taken here so onPause can stamp records
		// that have no creation time.
		Recording.getInstance().stopRecording();

		startTime = KutingshuoLibrary.getInstance().currentTimeSeconds();
		if (!CheckUtil.isEmpty(unit)) {
		}

		// Restores the book type that onPause saved in pageType.
		this.setBookType(pageType);
		refreshCurrentItem();
		updatePlayAllButton(0);
	}

	private void refreshCurrentItem() {
		if (!CheckUtil.isEmpty(adapter) && currentSentence >= 0) {
			adapter.updateState(currentSentence, getBookType());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		finishRecording();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Each active mode is closed before pageType is saved, so a resumed page starts from a
		// settled state (41, 7 or 6) rather than mid-recording or mid-playback.
		if (isReadType()) {
			KutingshuoLibrary.stopRecording();
			this.setBookType(41);
		}
		finishRecording();
		if (isPracticeType()) {
			this.setBookType(7);

			AudioPlayer.releasePlayer();
		}
		if (isWriteType()) {
			AudioPlayer.releasePlayer();
			this.setBookType(6);
		}

		pageType = getBookType();

		for (int i = 0; i < getCurrentSentences().size(); i++) {
			// Records with createTime of 1 or less get this visit's startTime; in scoring mode
			// every scored record (score above -1) is forced to save.
			if (getCurrentSentences().get(i).newCourseModel.createTime <= 1L) {
				getCurrentSentences().get(i).newCourseModel.createTime = startTime;
			}
			if (isScoring && getCurrentSentences().get(i).newCourseModel.getScore() > -1) {
				getCurrentSentences().get(i).newCourseModel.setNeedUpdate(1);
			}
			// Only dirty records are written; their ids are refreshed from the sentence first, and
			// isread is 1 in scoring mode and 0 otherwise.
			if (getCurrentSentences().get(i).newCourseModel.needUpdate == 1) {
				
				getCurrentSentences().get(i).newCourseModel.studentId = Token.getInstance().userMsgModel.id;
				getCurrentSentences().get(i).newCourseModel.unitId = getCurrentSentences().get(i).unitId;
				getCurrentSentences().get(i).newCourseModel.courseId = getCurrentSentences().get(i).courseId;
				getCurrentSentences().get(i).newCourseModel.curriculumId = getCurrentSentences().get(i).id;
				getCurrentSentences().get(i).newCourseModel.id = getCurrentSentences().get(i).id;				
				getCurrentSentences().get(i).newCourseModel.bookId = NetBookModel.getBookId();
				if (isScoring) {
					getCurrentSentences().get(i).newCourseModel.isread = 1;
				} else {
					getCurrentSentences().get(i).newCourseModel.isread = 0;
				}
				
				NewCourseModel.saveOrUpdate(getCurrentSentences().get(i).newCourseModel);
			}
		}

		int aveScore = 0;

		if (isScoring) {

			// 开启上传服务
			startCacheService();

			// The average is stored only when every sentence has a score of 0 or more.
			boolean isScore = true;
			for (int i = 0; i < getCurrentSentences().size(); i++) {
				if (getCurrentSentences().get(i).newCourseModel.getScore() < 0) {
					isScore = false;
					break;
				}
			}
			if (isScore) {

				aveScore = 0;

				for (int k = 0; k < getCurrentSentences().size(); k++) {
					aveScore = aveScore + getCurrentSentences().get(k).newCourseModel.getScore();
				}
				int currentSize = getCurrentSentences().size();
				if (currentSize > 0) {
					// Rounds half up: scores 80 and 81 give 80.5, which becomes 81; 80, 85 and 90
					// give 85. An empty list stores -1.
					double score = (aveScore * 1.0f)/currentSize;
					int intScore = (int)(score);
					if(score - intScore >= 0.5d){
						aveScore = intScore +1;
					}else{
						aveScore = intScore;
					}
				} else {
					aveScore = -1;
				}
				this.saveAverageScore(aveScore);
			}
		} else {
			startSyncService();
		}

	}

	/**
	 * Looks up the book record by the book id extra; a new record starts at progress 0 with type
	 * "1".
	 */
	private void saveAverageScore(int aveScore) {
		UserReadBookMsg userMsg = UserReadBookMsg.getUserMsg(recordPathPrefix);
		if (!CheckUtil.isEmpty(userMsg)) {
			userMsg.setAvescore(String.valueOf(aveScore));
		} else {
			userMsg = new UserReadBookMsg();
			userMsg.setBookid(recordPathPrefix);
			userMsg.setUserid(Token.getInstance().userMsgModel.getId());
			userMsg.setProgress(0.0f);
			userMsg.setAvescore(String.valueOf(aveScore));
			userMsg.setType("1");
		}
		UserReadBookMsg.saveOrUpdate(userMsg);
	}

	@Override
	public void onRecordEvent(String type) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mirrors onPause: scoring sessions start the cache service, others the sync service.
		if (isScoring) {
			startCacheService();
		} else {
			startSyncService();
		}
		AudioPlayer.releasePlayer();

		if (!CheckUtil.isEmpty(timer)) {
			timer.cancel();
			timer = null;
		}

		adapter = null;
		unitModel = null;
		unitSentences.clear();
		System.gc();
	}

	@Override
	protected void initTitleBar() {

		setLeftText("返回");
		setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving through the title bar reports result 1105 to the caller.
				setBackResult(1105,true);
				LookAndSayActivity.this.finish();
			}
		});
		updatePlayAllButton(0);
	}

	/**
	 * Type 0 shows play-all, 1 shows pause-all and 2 shows resume; other values leave the button
	 * unchanged. Every handler does nothing while recording.
	 */
	private void updatePlayAllButton(int type) {
		if (type == 0) {
			setRightImageAndTextClick(-1, R.string.user_study_lookandsay_play_all, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(BaseActivity.isReadType()){
						return;
					}else{
						if (BaseActivity.isPracticeType() || BaseActivity.isWriteType()) {
							AudioPlayer.releasePlayer();
						}
						BaseActivity.setBookType(1);
						startPlayAll();
						updatePlayAllButton(1);
					}
				}
			});
		} else if (type == 1) {
			setRightImageAndTextClick(-1, R.string.user_study_lookandsay_pause_all, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(BaseActivity.isReadType()){
						return;
					}else{
						// Pausing sets the type to -1 so onTimerTick stops updating progress until
						// play resumes.
						AudioPlayer.pausePlayback();
						BaseActivity.setBookType(-1);
						updatePlayAllButton(2);
					}
				}
			});
		} else if (type == 2) {
			setRightImageAndTextClick(-1, R.string.user_study_lookandsay_replay_all, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(BaseActivity.isReadType()){
						return;
					}else{
						if (BaseActivity.isPracticeType() || BaseActivity.isWriteType()) {
							AudioPlayer.releasePlayer();
						}
						BaseActivity.setBookType(1);
						// Resume first scrolls to the player's current index, then continues from
						// there or from the next item.
						scrollToItem(AudioPlayer.getCurrentIndex());
						AudioPlayer.resumeOrPlayNext();
						updatePlayAllButton(1);
					}
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishWithResult();
	}

	@Override
	protected void onRecordFinished() {
		AudioPlayer.clearPlaylist();
		updatePlayAllButton(0);
	}

	@Override
	protected void onTimerTick(int type) {
		switch (getBookType()) {

		case 0:
			updateProgress();
			break;
		case 2:
		case 4:
			// Covers recording (2) and waiting for a score (4); when advanceRecording returns
			// false, only the row state is refreshed.
			adapter.setRecordState(elapsedCount, getBookType());

			if (!advanceRecording()) {
				adapter.setCurrentState(getBookType());
				return;
			}

			// Results are read only once recordingStarted is false; an empty result waits for the
			// next tick.
			if (!recordingStarted) {
				String result = Recorder.getInstance().getResult();
				Log.w("Recorder" + result);
				if (CheckUtil.isEmpty(result)) {
					return;
				}

				SentenceScoreXML sentenceScore = ScoreUtil.Score(result);

				// Evaluated as (result is not AudioRecordEnd and time remains) or type is 4;
				// otherwise control drops to the waiting state below.
				if (sentenceScore.name.compareTo("AudioRecordEnd") != 0 && elapsedCount < timeLimit || 4 == getBookType()) {

					if (!sentenceScore.isEnd) {
						return;
					}

					// A failed recognition counts an attempt, scores 0, deletes the last-attempt
					// file and moves to 41 so the next tick saves it.
					if (sentenceScore.name.compareTo("AudioFailure") == 0) {
						
						elapsedCount = timeLimit;

						getCurrentSentences().get(currentSentence).newCourseModel.record += 1;
						getCurrentSentences().get(currentSentence).newCourseModel.score = 0;
						getCurrentSentences().get(currentSentence).newCourseModel.clorDisplay = "";
						getCurrentSentences().get(currentSentence).setSentenceScoreXML(createScoreXML(currentSentence));

						File file = new File(KutingshuoLibrary.getInstance().getHomeDir() + getRecordDirectory(getCurrentSentences().get(currentSentence))
								+ getLastRecordFileName(getCurrentSentences().get(currentSentence)));
						
						FileUtils.deleteQuietly(file);
						this.setBookType(41);
						adapter.setCurrentState(getBookType());
						KutingshuoLibrary.stopRecording();
						return;
					}
					// No word results yet, so this tick waits.
					if (CheckUtil.isEmpty(sentenceScore.mArray)) {
						return;
					}
					
					getCurrentSentences().get(currentSentence).newCourseModel.score = computeScore(sentenceScore);
					getCurrentSentences().get(currentSentence).setSentenceScoreXML(sentenceScore);
					// The best score and its file are replaced when the new score is equal or
					// higher, or when there is no saved file; the last-attempt copy is always
					// refreshed.
					if (getCurrentSentences().get(currentSentence).newCourseModel.score >= getCurrentSentences().get(currentSentence).newCourseModel.bestScore
							|| CheckUtil.isEmpty(getCurrentSentences().get(currentSentence).newCourseModel.recordmp3)) {
						getCurrentSentences().get(currentSentence).newCourseModel.bestScore = getCurrentSentences().get(currentSentence).newCourseModel.score;
						getCurrentSentences().get(currentSentence).newCourseModel.recordmp3 = getRecordDirectory(getCurrentSentences().get(currentSentence))
								+ getRecordFileName(getCurrentSentences().get(currentSentence));

						copyRecordingFile(getRecordDirectory(getCurrentSentences().get(currentSentence)),
								getRecordFileName(getCurrentSentences().get(currentSentence)));
					}

					copyRecordingFile(getRecordDirectory(getCurrentSentences().get(currentSentence)), getLastRecordFileName(getCurrentSentences().get(currentSentence)));

					getCurrentSentences().get(currentSentence).newCourseModel.clorDisplay = "";
					// Setting elapsedCount to timeLimit fills the progress bar; type 41 makes the
					// next tick persist the attempt and show feedback.
					elapsedCount = timeLimit;
					adapter.setCurrentState(getBookType());
					this.setBookType(41);
					adapter.setCurrentState(getBookType());
					return;
				}

				// 录音结束但尚未得到评分结果时进入等待评分状态
				this.setBookType(4);
				// The attempt is counted now; the first recording of a sentence also becomes its
				// recordmp3.
				getCurrentSentences().get(currentSentence).newCourseModel.record += 1;
				if (CheckUtil.isEmpty(getCurrentSentences().get(currentSentence).newCourseModel.recordmp3)) {
					getCurrentSentences().get(currentSentence).newCourseModel.recordmp3 = getRecordDirectory(getCurrentSentences().get(currentSentence))
							+ getRecordFileName(getCurrentSentences().get(currentSentence));

					copyRecordingFile(getRecordDirectory(getCurrentSentences().get(currentSentence)),
							getRecordFileName(getCurrentSentences().get(currentSentence)));
				}

				copyRecordingFile(getRecordDirectory(getCurrentSentences().get(currentSentence)), getLastRecordFileName(getCurrentSentences().get(currentSentence)));
				adapter.setCurrentState(getBookType());
			}
			break;
		case 3:
			// Replay has ended once the player object is gone, so the row moves to 6.
			if (CheckUtil.isEmpty(AudioPlayer.mediaPlayer)) {
				this.setBookType(6);
				adapter.setCurrentState(getBookType());
			}
			break;
		case 6:
			adapter.refreshAll();
			setBookType(-1);
			adapter.setCurrentState(getBookType());
			break;
		case 7:
			adapter.refreshAll();
			setBookType(-1);
			adapter.setCurrentState(getBookType());
			// Scoring mode saves through the model overload; otherwise the position overload marks
			// the save as a listen.
			if (isScoring) {
				saveSentenceProgress(getCurrentSentences().get(currentSentence));
			} else {
				saveSentenceProgress(currentSentence, true, false);
			}
			break;
		case 13:
			setBookType(-1);
			adapter.setCurrentState(getBookType());
			break;
		case 41:
			// Marks the attempt dirty, stops the recognizer and saves it as a say; feedback is
			// shown only when checkLowScoreRepeat returns true.
			getCurrentSentences().get(currentSentence).newCourseModel.needUpdate = 1;
			adapter.setCurrentState(getBookType());
			setBookType(-1);
			KutingshuoLibrary.stopRecording();
			if (isScoring) {
				saveSentenceProgress(getCurrentSentences().get(currentSentence));
			} else {
				saveSentenceProgress(currentSentence, false, true);
			}
			if (checkLowScoreRepeat()) {
				showScoreFeedback(getCurrentSentences().get(currentSentence).newCourseModel.score);
			}
			// Cleared so the next recording starts with recordingStarted false.
			recordingStarted = false;
			break;
		default:
			break;
		}
	}

	private void updateProgress() {
		if (!CheckUtil.isEmpty(AudioPlayer.mediaPlayer)) {
			// While playing, the position drives the row; the duration is fetched once, when
			// timeLimit is 1 or less.
			if (AudioPlayer.mediaPlayer.isPlaying()) {
				elapsedCount = AudioPlayer.mediaPlayer.getCurrentPosition();
				if (timeLimit <= 1) {
					timeLimit = AudioPlayer.mediaPlayer.getDuration();
					adapter.setPlayState(timeLimit, getBookType());
				}
				if (elapsedCount >= 1)
					adapter.setRecordState(elapsedCount, getBookType());
			} else {
				// State 2 (paused) keeps the last position; any other non-playing state fills the
				// bar by setting elapsedCount to timeLimit.
				if (AudioPlayer.getPlayState() == 2) {
					if (elapsedCount >= 1)
						adapter.setRecordState(elapsedCount, getBookType());
				} else {
					elapsedCount = timeLimit;
					adapter.setRecordState(elapsedCount, getBookType());
				}
			}
		} else {
			// With no player, type 7 makes the next tick save listen progress and return to -1.
			setBookType(7);

		}
	}

	private void startPlayAll() {

		timeLimit = 0;
		elapsedCount = 0;

		if (isPracticeType()) {
			AudioPlayer.releasePlayer();
			this.setBookType(7);
			onTimerTick(0);
		}
		if (isWriteType()) {
			AudioPlayer.releasePlayer();
			this.setBookType(6);
			onTimerTick(0);
		}

		// A paused list (2) is continued and a playing list (1) is sent action 3; only the idle
		// case builds a new playlist.
		if (AudioPlayer.getPlayState() == 2) {
			AudioPlayer.controlPlayback(AudioPlayer.ACTION_PLAY);
		} else if (AudioPlayer.getPlayState() == 1) {
			AudioPlayer.controlPlayback(3);
		} else {
			AudioPlayer.setCallback(new AudioPlayer.PlayerCallback() {
				@Override
				public boolean onStopped(boolean stopped) {
					return false;
				}

				@Override
				public boolean onItemStarted(int index) {
					// With no adapter, the player is released and true is returned.
					if (CheckUtil.isEmpty(adapter)) {
						AudioPlayer.releasePlayer();
						return true;
					}


					scrollToItem(index);
					return false;
				}

				@Override
				public boolean onItemCompleted(int index) {

					if (CheckUtil.isEmpty(getCurrentSentences())) {
						AudioPlayer.releasePlayer();
						return true;
					}

					// A replay that ends in type 3 only moves to 6; otherwise the finished item
					// counts as a listen and progress is saved.
					if (getBookType() == 3) {
						BaseActivity.setBookType(6);
						adapter.setCurrentState(getBookType());
					} else {
						if (index >= 0 && index <= getCurrentSentences().size() - 1) {
							getCurrentSentences().get(index).newCourseModel.listen ++;
							getCurrentSentences().get(index).newCourseModel.needUpdate = 1;
							if (isScoring && currentSentence < getCurrentSentences().size()) {
								saveSentenceProgress(getCurrentSentences().get(currentSentence));
							} else {
								saveSentenceProgress(currentSentence, true, false);
							}
						}

						// After the last item the list scrolls back to the first row.
						if (index >= getCurrentSentences().size() - 1) {
							index = 0;
						}
						scrollToItem(index);
					}
					return false;
				}

				@Override
				public boolean onPrepared2(boolean prepared) {
					return false;
				}
			});
			List<String> tmpList = new ArrayList<String>();
			for (int i = 0; i < getCurrentSentences().size(); i++) {
				// Playlist order matches sentence order, so the player's index equals the list
				// position.
				tmpList.add(KutingshuoLibrary.getInstance().getHomeDir() + audioDir + getCurrentSentences().get(i).getMp3());
			}
			AudioPlayer.playStringListFrom(tmpList, LookAndSayActivity.this);
		}
	}

	public void scrollToItem(int index) {

		// Negative indexes are ignored; the adapter highlights the row's tools before the list
		// moves to it.
		if (index >= 0) {

			View viewItem = listView.getChildAt(0);
			int top = 0;
			if (viewItem != null) {
				top = viewItem.getTop();
			}

			adapter.selectPlayTools(index);
			listView.moveToPosition(index);
		}

	}

	@Override
	protected void adjustProgress(int value) {
		adapter.setPlayState(value, getBookType());
		adapter.setCurrentState(getBookType());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event (repeat count 0) is handled; other keys go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (exitArmed) {
				// With exitArmed, the first press, or one more than 2000 ms after the last, only
				// shows the exit toast and hides the tip; a second press within 2000 ms finishes
				// and exits the process.
				if (System.currentTimeMillis() - lastBackPressTime > 2000) {
					ToastUtil.toast(getResources().getString(R.string.exit_info));
					lastBackPressTime = System.currentTimeMillis();
					if (!CheckUtil.isEmpty(tipLayout)) {
						tipLayout.setVisibility(View.GONE);
					}
				} else {
					setBackResult(1105,true);
					LookAndSayActivity.this.finish();
					System.exit(0);
				}
			} else {
				setBackResult(1105,true);
				LookAndSayActivity.this.finish();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	public void saveSentenceProgress(int position, boolean isListen, boolean isSay) {

		// Unlike onPause, which stamps startTime when createTime is 1 or less, this stamps the
		// current time when createTime is 1000 or less.
		if (getCurrentSentences().get(position).newCourseModel.createTime <= 1000L) {
			getCurrentSentences().get(position).newCourseModel.createTime = KutingshuoLibrary.getInstance().currentTimeSeconds();
		}
		// isread is always 1 here; the record is marked dirty and written at once, and the
		// isListen and isSay arguments are not read.
		getCurrentSentences().get(position).newCourseModel.isread = 1;
		getCurrentSentences().get(position).newCourseModel.studentId = Token.getInstance().userMsgModel.id;
		getCurrentSentences().get(position).newCourseModel.unitId = getCurrentSentences().get(position).unitId;
		getCurrentSentences().get(position).newCourseModel.courseId = getCurrentSentences().get(position).courseId;
		getCurrentSentences().get(position).newCourseModel.curriculumId = getCurrentSentences().get(position).id;
		getCurrentSentences().get(position).newCourseModel.id = getCurrentSentences().get(position).id;
		getCurrentSentences().get(position).newCourseModel.bookId = NetBookModel.getBookId();
		getCurrentSentences().get(position).newCourseModel.needUpdate = 1;		
		NewCourseModel.saveOrUpdate(getCurrentSentences().get(position).newCourseModel);
	}

	private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

	}

}
