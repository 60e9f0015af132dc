package com.nordaza.code.activity.practice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.nordaza.code.activity.study.BaseSayActivity;
import com.nordaza.code.activity.practice.widget.PracticePageCallback;
import com.nordaza.code.activity.practice.widget.ViewPageGroup;
import com.nordaza.code.activity.practice.widget.ViewPageGroupAdapter;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.Constants;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.XML.PracticeQuestionXML;
import com.nordaza.code.model.XML.SentenceScoreXML;
import com.nordaza.code.model.entity.PracticeModel;
import com.nordaza.code.service.AudioPlayer;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ScoreUtil;
import com.nordaza.ktslib.R;

/**
 * 练习答题页面. One page per practice sentence (ViewPageGroup), each holding one view per question
 * (ViewPageSub). The book type set through setBookType drives onProgressTick, which the timer
 * calls every 100 ms: 0 question audio playing, 3 recording playing, 2 recording, 4 recording
 * stopped near the time limit and waiting for its score, 41 scored, 6 and 7 playback ended, -1
 * idle.
 */
public class PracticeSentenceActivity extends PracticeBaseActivity implements PracticePageCallback {

	/** Result code the unit list reloads its progress on (PracticeUnitActivity.onActivityResult). */
	private static final int RESULT_UNIT_RELOAD = 1108;

	/**
	 * Request code of the report, checked in onActivityResult.
	 */
	private static final int REQUEST_REPORT = 1;

	/** Recording limit in 100 ms ticks, so about 30 s. */
	private static final int RECORD_DURATION = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		practiceModel = (PracticeModel) getIntent().getSerializableExtra(
				Constants.PRACTICE_MO_READING_UNIT);
		selectedIndex = getIntent().getIntExtra(Constants.LOOKANDSAY_READING_UNIT_ITEM_SUB, 0);
		// A new practice starts on its first question with no answers on show; the indexes and
		// isMyAnswer are static, so they still hold the values of the last practice.
		sentenceIndex = 0;
		questionIndex = 0;
		PracticeModel.isMyAnswer = 0;
		// For example a type "3" sentence with 4 questions and a type "1" sentence with 2
		// questions store 1 + 2 = 3.
		saveQuestionCount();

		setContentView(R.layout.practice_sentence_activity);
		viewPageGroup = (ViewPageGroup) findViewById(R.id.practice_viewpage_group);
		// startTimer also sets the idle book type, which the pages read while they are built; the
		// type is static and may still hold the state another screen left.
		startTimer();
		onPracticeReady();
	}

	@Override
	protected void initTitleBar() {
		setCenterText(getIntent().getStringExtra(Constants.LOOKANDSAY_READING_UNITNAME));
		setLeftTextResAndClick(R.string.string_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setBackResult(RESULT_UNIT_RELOAD, true);
				finish();
			}
		});
	}

	/**
	 * Stores the number of items PracticeBaseActivity.saveDoneCount compares the done count with:
	 * one per question, but one per sentence for the grouped types "3" and "9".
	 */
	private void saveQuestionCount() {
		int count = 0;
		for (int i = 0; i < practiceModel.getPracticeSentenceXMLs().size(); i++) {
			if (getSentence(i).type.compareTo("3") == 0 || getSentence(i).type.compareTo("9") == 0) {
				count++;
			} else {
				count += getSentence(i).getPracticeQuestionXMLs().size();
			}
		}
		PreferencesUtil.putPreferences(AppConstants.PRACTICE_COUNT, count);
	}

	/**
	 * Builds a fresh page for every sentence and shows the current sentence and question. Page
	 * views read the answers when they are built, so this also redraws them after a redo.
	 */
	@Override
	protected void onPracticeReady() {
		// A new adapter each time, so the pages are rebuilt from the current answers.
		viewPageGroupAdapter = new ViewPageGroupAdapter(this, this);
		viewPageGroupAdapter.initPages();
		viewPageGroup.bindAdapter(this, viewPageGroupAdapter, this);
		viewPageGroup.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Playback stops before the index changes, so the old page's button is reset and
				// its audio does not run on into the new page.
				stopPlayback();
				selectSentence(position, 0);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		showSentence(sentenceIndex, questionIndex);
	}

	private void showSentence(int sentence, int question) {
		// If this fires onPageSelected, that selects question 0 first; the call after it then sets
		// the wanted question, so the order matters.
		viewPageGroup.setCurrentItem(sentence, false);
		selectSentence(sentence, question);
	}

	private void selectSentence(int sentence, int question) {
		sentenceIndex = sentence;
		questionIndex = question;
		// A practice file without sentences has no page to show.
		if (sentence < viewPageGroupAdapter.getCount()) {
			viewPageGroupAdapter.onPageSelected(sentence);
			viewPageGroupAdapter.resetCurrentPage();
		}
	}

	/**
	 * Stops question audio or recording playback, whichever is on, and lets the next tick reset
	 * its button.
	 */
	private void stopPlayback() {
		// Each branch ticks at once, so the page is redrawn and the state left idle (-1) right
		// away.
		if (isPracticeType()) {
			AudioPlayer.releasePlayer();
			setBookType(7);
			onProgressTick(0);
		}
		if (isWriteType()) {
			AudioPlayer.releasePlayer();
			setBookType(6);
			onProgressTick(0);
		}
	}

	@Override
	public void onProgressTick(int value) {
		switch (getBookType()) {
		case 2:
		case 4:
			viewPageGroupAdapter.showPage(sentenceIndex);
			// Scoring is read only once advanceProcess returns true.
			if (advanceProcess()) {
				SentenceScoreXML scoreXML = ScoreUtil.Score(KutingshuoLibrary.getInstance().getRecordResult());
				// While isEnd is false the score is not final, and the next tick asks again.
				if (scoreXML.isEnd) {
					PracticeQuestionXML question = getQuestion(sentenceIndex, questionIndex);
					// A failed recording scores 0 with every word at 0.
					if (scoreXML.name.compareTo("AudioFailure") == 0) {
						question.score = 0;
						question.setSentenceScoreXML(buildSentenceScore());
					} else {
						question.score = computeScore(scoreXML);
						question.setSentenceScoreXML(scoreXML);
					}
					// Stored relative to the home dir; onSentenceStopped puts the home dir in
					// front to play it.
					question.recordmp3 = getRecordPath(question) + getRecordFileName(question);
					copyTempRecording(getRecordPath(question), getRecordFileName(question));
					isTimeoutRecording = false;
					KutingshuoLibrary.stopRecording();
					// The score is shown on the next tick, in state 41.
					setBookType(41);
				}
			}
			break;
		case 41:
			// The views see state 41 while the page reloads, so the current one shows its score;
			// the idle redraw after it puts the buttons back.
			getQuestion(sentenceIndex, questionIndex).needUpdate = 1;
			viewPageGroupAdapter.reloadPage(sentenceIndex);
			setBookType(-1);
			viewPageGroupAdapter.showPage(sentenceIndex);
			break;
		case 0:
		case 3:
			// mediaPlayer may be null once released.
			if (!CheckUtil.isEmpty(AudioPlayer.mediaPlayer) && AudioPlayer.mediaPlayer.isPlaying()) {
				PracticeModel.currentProcess = AudioPlayer.mediaPlayer.getCurrentPosition();
				PracticeModel.maxDuration = AudioPlayer.mediaPlayer.getDuration();
			} else {
				// Playback ended or was paused: the progress is filled and the button reset.
				PracticeModel.currentProcess = PracticeModel.maxDuration;
				// 0 ends as 7 and 3 as 6; the next tick redraws and goes idle.
				setBookType(getBookType() == 0 ? 7 : 6);
			}
			viewPageGroupAdapter.showPage(sentenceIndex);
			break;
		case 6:
		case 7:
			viewPageGroupAdapter.showPage(sentenceIndex);
			setBookType(-1);
			break;
		default:
			break;
		}
	}

	/**
	 * The page's play button: plays the audio of the question that holds this question's audio,
	 * or pauses and resumes it.
	 */
	@Override
	public void onSentencePaused(int page, int question) {
		sentenceIndex = page;
		questionIndex = question;
		if (isWriteType()) {
			AudioPlayer.releasePlayer();
			setBookType(6);
			onProgressTick(0);
		}
		// findAudioOwnerIndex gives -question when no question holds audio.
		int owner = Math.abs(findAudioOwnerIndex(page, question));
		togglePlayback(KutingshuoLibrary.getInstance().getHomeDir() + PracticeModel.PATH_DIR
				+ getQuestion(page, owner).getMp3(), 0);
	}

	/**
	 * The page's record button: starts recording the question's record text. The tick polls the
	 * speech engine for the score until the time limit.
	 */
	@Override
	public void onSentenceResumed(int page, int question) {
		sentenceIndex = page;
		questionIndex = question;
		stopPlayback();
		answerText = getQuestion(page, question).getRecord();
		isTimeoutRecording = false;
		// Set before the state becomes 2, so the first recording tick already counts toward this
		// limit.
		setMaxDuration(RECORD_DURATION);
		setBookType(2);
		KutingshuoLibrary.startRecording(BaseSayActivity.writeRecordText(answerText));
	}

	/**
	 * The page's play-recording button: plays the question's last recording, or pauses and
	 * resumes it.
	 */
	@Override
	public void onSentenceStopped(int page, int question) {
		sentenceIndex = page;
		questionIndex = question;
		if (isPracticeType()) {
			AudioPlayer.releasePlayer();
			setBookType(7);
			onProgressTick(0);
		}
		togglePlayback(KutingshuoLibrary.getInstance().getHomeDir()
				+ getQuestion(page, question).recordmp3, 3);
	}

	/**
	 * Starts the file when nothing plays, else pauses or resumes it. type is the book type of
	 * this playback: 0 question audio, 3 recording; the tick follows the player in that state.
	 */
	private void togglePlayback(String path, final int type) {
		// States 0 and 3 start the file anew, 1 pauses it, 2 resumes it.
		switch (AudioPlayer.getPlayState()) {
		case 0:
		case 3:
			// The player prepares asynchronously; until it starts the tick sees it idle.
			AudioPlayer.setCallback(new AudioPlayer.PlayerCallback() {
				@Override
				public boolean onPrepared2(boolean prepared) {
					setBookType(type);
					return false;
				}

				@Override
				public boolean onItemStarted(int index) {
					return false;
				}

				@Override
				public boolean onStopped(boolean stopped) {
					return false;
				}

				@Override
				public boolean onItemCompleted(int index) {
					return false;
				}
			});
			AudioPlayer.playTmpFile(path, this);
			setMaxDuration(0);
			break;
		case 1:
			AudioPlayer.pausePlayback();
			break;
		case 2:
			AudioPlayer.resumePlayback();
			break;
		default:
			break;
		}
		// Set after a pause too: the next tick finds the player stopped and resets the button,
		// while the player stays paused so the next press resumes.
		setBookType(type);
	}

	/**
	 * The page's redo button; the question view has already cleared its answer.
	 */
	@Override
	public void onSentenceStarted(int page, int question) {
		sentenceIndex = page;
		questionIndex = question;
		stopPlayback();
	}

	/**
	 * The "next" button on the last question of a sentence: moves on to the next sentence.
	 */
	@Override
	public void onSentenceSubmitted(int page, int question) {
		showSentence(page, question);
	}

	/**
	 * The "next" button on the last question of the practice: opens the report.
	 */
	@Override
	public void onSentenceSkipped(int page, int question) {
		Intent intent = new Intent(this, PracticeReportActivity.class);
		intent.putExtra(Constants.PRACTICE_MO_READING_UNIT, practiceModel);
		startActivityForResult(intent, REQUEST_REPORT);
	}

	/**
	 * The reference answer button, pressed and released; the page shows the answer itself.
	 */
	@Override
	public void onSentenceResult(boolean isChecked, int page, int question) {
		// Only the question is kept; the sentence stays the one already current.
		questionIndex = question;
	}

	/**
	 * The button that switches between my answer and the correct answer.
	 */
	@Override
	public void onAnswerResult(boolean isChecked, int page, int question) {
		// Toggles the stored sentence and question, not the page and question passed in.
		toggleAnswer(sentenceIndex, questionIndex);
	}

	@Override
	public void onSentenceReplayed(int page, int question) {
	}

	@Override
	public void onSentenceRecorded(int page, int question) {
	}

	@Override
	public void onSentenceEvaluated(int page, int question) {
	}

	@Override
	public boolean isSentenceLocked(int question) {
		return false;
	}

	@Override
	public void onAllSentencesDone() {
	}

	/**
	 * The question views split a question's parts once and keep them on the question; pages built
	 * anew split them again, or the matching rows would stay hidden and the blanks' options would
	 * have no taps to count.
	 */
	@Override
	public void refreshPages() {
		for (int i = 0; i < practiceModel.practiceSentenceXMLs.size(); i++) {
			for (int j = 0; j < getSentence(i).getPracticeQuestionXMLs().size(); j++) {
				getQuestion(i, j).answerList = null;
				getQuestion(i, j).chooseAnswerList = null;
				getQuestion(i, j).chooseResultList = null;
			}
		}
		onPracticeReady();
	}

	/**
	 * Back from the report: a redo clears every answer and starts again from the first question;
	 * a tapped item opens that question. The pages are rebuilt, so they show the answers in the
	 * mode the report left in PracticeModel.isMyAnswer.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a report that ended with RESULT_OK changes anything; otherwise the pages stay as
		// they are.
		if (requestCode == REQUEST_REPORT && resultCode == RESULT_OK) {
			if (data.getBooleanExtra(Constants.PRACTICE_REDO_STATUS, false)) {
				resetAnswers();
			}
			int sentence = data.getIntExtra(Constants.PRACTICE_LOAD_FROM_ITEM, -1);
			// -1 means no item was tapped, so the current sentence and question are kept.
			if (sentence >= 0) {
				sentenceIndex = sentence;
				// A missing or negative question index becomes the first question.
				questionIndex = Math.max(data.getIntExtra(Constants.PRACTICE_LOAD_FROM_SUB_ITEM, 0), 0);
			}
			refreshPages();
		}
	}

	private void resetAnswers() {
		for (int i = 0; i < practiceModel.practiceSentenceXMLs.size(); i++) {
			// Every answer field goes back to that of an untouched question, so the rebuilt pages
			// show no answers.
			getSentence(i).isMyAnswer = true;
			for (int j = 0; j < getSentence(i).getPracticeQuestionXMLs().size(); j++) {
				PracticeQuestionXML question = getQuestion(i, j);
				question.score = -1;
				question.chooseAnswer = "";
				question.recordmp3 = "";
				question.clorDisplay = "";
				question.isDo = 0;
				question.needUpdate = 0;
				question.isMyAnswer = true;
				question.iLineItem = -1;
				question.iLineRightItem = -1;
				question.iChooseLeft = false;
				question.iChooseRight = false;
			}
		}
	}

	@Override
	public void onBackPressed() {
		setBackResult(RESULT_UNIT_RELOAD, true);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops ticks, which would otherwise keep touching the adapter after
		// the screen is gone.
		if (!CheckUtil.isEmpty(timer)) {
			timer.cancel();
			timer = null;
		}
	}
}
