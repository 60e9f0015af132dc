/*
 * Shows one unit's sentences as swipeable pages and lets the user play each sentence's audio,
 * record it, have it scored and replay the recording. Each PointReadItemView callback first sets
 * currentSentence and then drives AudioPlayer and the base class's recording helpers. Progress
 * runs through an integer set with setBookType, shared through BaseSayActivity's static checks
 * (also read by PointReadScrollView), and onTimerTick moves it from one value to the next until it
 * returns to -1. Dragging on past the last page opens PointReadSentenceActivity under request 101,
 * and its result moves the pager. onCreate must set recordPathPrefix and unitPath before
 * setupPager runs, because setupPager builds paths from them.
 */
package com.nordaza.code.activity.study;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvovio.libspeechane.Recorder;
import com.norvovio.libspeechane.Recording;
import com.nordaza.code.activity.study.adapter.PointReadPagerAdapter;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.BookDB.NetUnitModel;
import com.nordaza.code.model.XML.SentenceScoreXML;
import com.nordaza.code.service.AudioPlayer;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.FileUtils;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ScoreUtil;
import com.nordaza.code.widget.HScrollView;
import com.nordaza.code.widget.PointReadItemView;
import com.nordaza.code.widget.PopupMenuHelper;
import com.nordaza.ktslib.R;

import java.io.File;

public class PointReadActivity extends BaseSayActivity implements View.OnClickListener {
    public PointReadScrollView pageScrollView = null;
    private PointReadPagerAdapter pagerAdapter = null;

    private String alarmUrl = null;

    /**
     * True only while the pager reports SCROLL_STATE_DRAGGING, so handlePageScroll opens the
     * sentence list for a user drag and not for a programmatic move.
     */
    private boolean isPageDragging = false;
    /**
     * Keeps the third onPageScrolled argument from the previous callback (the pixel offset in
     * ViewPager's contract); it starts at -1 so the first callback can never match.
     */
    private int lastPageIndex = -1;
    /**
     * Stops repeated scroll callbacks from opening PointReadSentenceActivity twice; onResume and a
     * request-101 result clear it.
     */
    private boolean sentenceOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops the screen from timing out while sentences play or record on this page.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.study_pointread_activity);

        this.tipLayout = (LinearLayout) findViewById(R.id.tip_dialog_default);
        this.tipTitleView = (TextView) findViewById(R.id.dialog_msgtitle_text);
        this.tipContentView = (TextView) findViewById(R.id.dialog_msg_text);
        this.tipCloseView = (TextView) findViewById(R.id.dialog_ok_bt);
        this.tipConfirmView = (TextView) findViewById(R.id.dialog_cancel_bt);

        alarmUrl = getIntent().getStringExtra("ALARM_URL ");
        this.findScoreViews();

        // The book id extra names record folders and becomes part of the default unitPath built in
        // setupPager.
        recordPathPrefix = getIntent().getStringExtra(AppConstants.LOOKANDSAY_READING_UNIT_BOOKID);
        unitPath = getIntent().getStringExtra(AppConstants.LOOKANDSAY_READING_UNIT_PATH);
        // A missing or empty book id extra falls back to the global NetBookModel book id.
        if (CheckUtil.isEmpty(recordPathPrefix)) {
            recordPathPrefix = "" + NetBookModel.getBookId();
        }

        pageScrollView = (PointReadScrollView) findViewById(R.id.hscroll_view);
        pageScrollView.setSwitchInterface(new HScrollView.SwitchListener() {
            @Override
            public boolean onPageChanged(int index) {
                return false;
            }

            @Override
            public boolean canSwitchTo(int index) {
                return false;
            }
        });

        bottomLayout = (LinearLayout) findViewById(R.id.play_tips_ll);
        tipContentLayout = (LinearLayout) findViewById(R.id.play_tips_ll_view);
        bottomLayout.setVisibility(View.GONE);
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomLayout.setVisibility(View.GONE);
            }
        });
        // A stored value of 0 means the swipe tip has never been shown; it is shown once and the
        // value set to 1, so later launches keep it hidden.
        if (PreferencesUtil.getPreferences("readpointtipsshowcou", 0) == 0) {
            bottomLayout.setVisibility(View.VISIBLE);
            KutingshuoLibrary.getInstance();
            // On displays at least 1500 px wide the tip content gets a fixed height of 120 px.
            if (KutingshuoLibrary.displayMetrics.widthPixels >= 1500) {
                tipContentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
            }
            PreferencesUtil.putPreferences("readpointtipsshowcou", 1);
        }
        // Must run last, since it reads recordPathPrefix and unitPath set above.
        setupPager();
    }

    @Override
    protected void adjustProgress(int percent) {
        // The percent is ignored; the current page is redrawn from its sentence model.
        this.pagerAdapter.updatePage(currentSentence, this.getCurrentSentences().get(currentSentence));
    }

    @Override
    protected void onRecordFinished() {
    }

    private void setupPager() {
        // With no unit model the pager is never built: pagerAdapter stays null and only
        // onSentencesLoaded runs.
        unitModel = (NetUnitModel) getIntent().getSerializableExtra(AppConstants.LOOKANDSAY_READING_UNIT);
        defaultIndex = getIntent().getIntExtra(AppConstants.LOOKANDSAY_READING_UNIT_ITEM, 0);
        if (CheckUtil.isEmpty(unitModel)) {
            onSentencesLoaded();
            return;
        }
        this.initSentenceLists(unitModel.getUnitXMLs().size());
        if (CheckUtil.isEmpty(unitPath)) {
            // Default folder, for example book prefix "12" and unit id 5 gives
            // "curriculum_<applicationId>_book_12_unit_5/"; it is relative to the library home
            // directory.
            unitPath = "curriculum_" + ServerConfig.getInstance().applicationId + "_book_" + recordPathPrefix + "_unit_" + unitModel.getId() + "/";
        }
        // Loads the sentences of the unit chosen by defaultIndex before the adapter is created.
        loadSentences(defaultIndex);
        // Each callback below returns false. All but onRecordClick store the position as
        // currentSentence before doing anything else.
        pagerAdapter = new PointReadPagerAdapter(this, new PointReadPagerAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
            }
        }, new PointReadItemView.PointReadItemListener() {
            @Override
            public boolean onTitleClick(int position) {
                // Tapping a page title closes the whole activity.
                PointReadActivity.this.finish();
                return false;
            }

            @Override
            public boolean onRightPlayClick(int position) {
                PointReadActivity.this.currentSentence = position;
                // Only stops practice or write playback; it starts nothing new.
                stopPlaybackForPage(position);
                return false;
            }

            @Override
            public boolean onScoreClick(int position) {
                PointReadActivity.this.currentSentence = position;
                // Recording is finished before the list opens, and openSentenceActivity finishes
                // it once more.
                PointReadActivity.this.finishRecording();

                PointReadActivity.this.openSentenceActivity();

                return false;
            }

            @Override
            public boolean onAudioPlayClick(int position) {
                PointReadActivity.this.currentSentence = position;
                PointReadActivity.this.finishRecording();
                // In the write state, playback is released and the page is redrawn under type 6,
                // then the type is reset to -1 before the play state is checked.
                if (isWriteType()) {
                    AudioPlayer.releasePlayer();
                    setBookType(6);
                    pagerAdapter.hidePage(currentSentence);
                    setBookType(-1);
                }
                // AudioPlayer state 1 leads to a pause and state 2 to a resume; states 0 and 3
                // start the sentence mp3 from home dir + unitPath. timeLimit and elapsedCount are
                // zeroed so onTimerTick reads the new duration.
                switch (AudioPlayer.getPlayState()) {
                    case 0:
                    case 3:
                        timeLimit = 0;
                        elapsedCount = 0;
                        AudioPlayer.playTmpFile(KutingshuoLibrary.getInstance().getHomeDir()
                                + unitPath
                                + PointReadActivity.this.getCurrentSentences().get(position).getMp3(), PointReadActivity.this);
                        pagerAdapter.hidePage(currentSentence);
                        setBookType(0);
                        AudioPlayer.setCallback(new AudioPlayer.PlayerCallback() {
                            @Override
                            public boolean onPrepared2(boolean newBook) {
                                setBookType(0);
                                return false;
                            }

                            @Override
                            public boolean onItemStarted(int index) {
                                return false;
                            }

                            @Override
                            public boolean onItemCompleted(int index) {
                                // Each completed play adds one listen to the sentence and flags it
                                // with needUpdate = 1.
                                PointReadActivity.this.getCurrentSentences().get(currentSentence).newCourseModel.listen++;
                                PointReadActivity.this.getCurrentSentences()
                                        .get(currentSentence).newCourseModel.needUpdate = 1;

                                return false;
                            }

                            @Override
                            public boolean onStopped(boolean immediate) {
                                return false;
                            }
                        });
                        break;
                    case 1:
                        AudioPlayer.pausePlayback();
                        setBookType(0);
                        pagerAdapter.hidePage(currentSentence);
                        break;
                    case 2:
                        AudioPlayer.resumePlayback();
                        setBookType(0);
                        pagerAdapter.hidePage(currentSentence);
                        break;
                    default:
                        break;
                }
                return false;
            }

            @Override
            public boolean onRecordClick(int position) {
                // Here recording is finished before currentSentence moves to the new position,
                // unlike in the other callbacks.
                PointReadActivity.this.finishRecording();
                PointReadActivity.this.currentSentence = position;
                if (isPracticeType()) {
                    AudioPlayer.releasePlayer();
                    setBookType(7);
                    pagerAdapter.hidePage(currentSentence);
                }
                if (isWriteType()) {
                    AudioPlayer.releasePlayer();
                    setBookType(6);
                    pagerAdapter.hidePage(currentSentence);
                }
                // Whatever branch ran, the type is -1 before beginSentenceRecord starts.
                setBookType(-1);
                PointReadActivity.this.beginSentenceRecord(position);
                return false;
            }

            @Override
            public boolean onRecordPlayClick(int position) {
                PointReadActivity.this.currentSentence = position;
                PointReadActivity.this.finishRecording();
                if (isPracticeType()) {
                    AudioPlayer.releasePlayer();
                    setBookType(7);
                    pagerAdapter.hidePage(currentSentence);
                    setBookType(-1);
                }
                switch (AudioPlayer.getPlayState()) {
                    case 0:
                    case 3:
                        timeLimit = 0;
                        elapsedCount = 0;
                        // A saved best recording is played only when the last-record file actually
                        // exists under the home directory; otherwise playTmpWav is used.
                        if (!CheckUtil.isEmpty(PointReadActivity.this.getCurrentSentences().get(position).newCourseModel.recordmp3)) {
                            String path = KutingshuoLibrary.getInstance().getHomeDir()
                                    + getRecordDirectory(PointReadActivity.this.getCurrentSentences().get(position))
                                    + getLastRecordFileName(PointReadActivity.this.getCurrentSentences().get(position));
                            if (FileUtils.checkFileLExists(path)) {
                                AudioPlayer.playTmpFile(path, PointReadActivity.this);
                            } else {
                                AudioPlayer.playTmpWav(PointReadActivity.this);
                            }
                        } else {
                            AudioPlayer.playTmpWav(PointReadActivity.this);
                        }
                        AudioPlayer.setCallback(new AudioPlayer.PlayerCallback() {
                            @Override
                            public boolean onPrepared2(boolean newBook) {
                                setBookType(3);
                                return false;
                            }

                            @Override
                            public boolean onItemStarted(int index) {
                                return false;
                            }

                            @Override
                            public boolean onItemCompleted(int index) {
                                // When playback ends the type goes to 6 and the player is
                                // released, so the next onTimerTick (case 6) redraws the page and
                                // returns to -1.
                                setBookType(6);
                                AudioPlayer.releasePlayer();
                                return false;
                            }

                            @Override
                            public boolean onStopped(boolean immediate) {
                                return false;
                            }
                        });
                        setBookType(3);
                        break;
                    case 1:
                        AudioPlayer.pausePlayback();
                        setBookType(3);
                        break;
                    case 2:
                        AudioPlayer.resumePlayback();
                        setBookType(3);
                        break;
                    default:
                        break;
                }
                return false;
            }

            @Override
            public void onDisplayUpdated(int position, String display) {
                // Stores the display string the page reports back, so the sentence model keeps it.
                getCurrentSentences().get(position).newCourseModel.clorDisplay = display;
            }
        });

        this.pageScrollView.setAdapter(pagerAdapter);
        // pagerAdapter was just created, so reload always runs here.
        if (!CheckUtil.isEmpty(pagerAdapter)) {
            pagerAdapter.reload();
        }

        this.pageScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any move while in the listen type stops playback and ticks at once with type 7,
                // so the page goes back to -1 and progress is saved. Returning false lets the
                // pager still handle the gesture.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_HOVER_MOVE:
                        if (PointReadActivity.isListenType()) {
                            AudioPlayer.releasePlayer();
                            setBookType(7);
                            PointReadActivity.this.onTimerTick(0);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        this.pageScrollView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                handlePageScroll(i, v, i1);
            }

            @Override
            public void onPageSelected(int position) {
                PopupMenuHelper.getInstance().dismiss();
                // Playback is released on a page change only when idle (-1) and the player state
                // is not 3.
                if (PointReadActivity.this.getBookType() == -1 && AudioPlayer.getPlayState() != 3) {
                    AudioPlayer.releasePlayer();
                }
                // The ticks here run before currentSentence is updated, so any progress saved in
                // case 7 belongs to the page being left.
                if (PointReadActivity.isPracticeType() && !PointReadActivity.isListenType()) {
                    AudioPlayer.releasePlayer();
                    setBookType(7);
                    PointReadActivity.this.onTimerTick(0);
                }
                if (PointReadActivity.isWriteType()) {
                    AudioPlayer.releasePlayer();
                    setBookType(6);
                    PointReadActivity.this.onTimerTick(0);
                }
                PointReadActivity.this.currentSentence = position;
                pagerAdapter.hidePage(currentSentence);
            }

            @Override
            public void onPageScrollStateChanged(int position) {
                if (position == ViewPager.SCROLL_STATE_DRAGGING) {
                    isPageDragging = true;
                    PopupMenuHelper.getInstance().dismiss();
                } else {
                    isPageDragging = false;
                }
            }
        });
        // Jumps to the starting sentence without animation.
        pageScrollView.setCurrentItem(currentSentence, false);

        // Reached on both paths, with or without a unit model.
        onSentencesLoaded();
    }

    /**
     * Sentences reach the next activity through the static PointReadSentenceActivity.setStudyData,
     * not through Intent extras. Only the unit index, folder and book id travel as extras.
     */
    private void openSentenceActivity() {
        finishRecording();
        Intent i = new Intent(PointReadActivity.this, PointReadSentenceActivity.class);
        CourseData data = new CourseData();
        data.unitModel = unitModel;
        if (!CheckUtil.isEmpty(PointReadActivity.this.getCurrentSentences())) {
            // The data list is refilled from the current sentences, holding the same sentence
            // objects.
            data.sentences.clear();
            data.sentences.addAll(PointReadActivity.this.getCurrentSentences());
        }
        i.putExtra(AppConstants.LOOKANDSAY_READING_UNIT_ITEM, defaultIndex);
        i.putExtra(AppConstants.LOOKANDSAY_READING_UNIT_PATH, unitPath);
        i.putExtra(AppConstants.LOOKANDSAY_READING_UNIT_BOOKID, recordPathPrefix);
        PointReadSentenceActivity.setStudyData(data);
        // Request code 101 is the one onActivityResult handles.
        startActivityForResult(i, 101);
    }

    // Opens the sentence list when the user keeps dragging past the last page
    private synchronized void handlePageScroll(int i, float v, int i1) {
        // Example: with 5 sentences on page 4, dragging further reports (4, 0f, 0) again and
        // again. The first such call follows a different offset and fails the lastPageIndex check;
        // the next one matches and opens the list. It is also blocked under type 1 while the
        // player is in state 1.
        if (isPageDragging && this.lastPageIndex == i1) {
            if (!CheckUtil.isEmpty(this.getCurrentSentences()) && pageScrollView.getCurrentItem() == this.currentSentence && this.currentSentence >= this.getCurrentSentences().size() - 1 && pageScrollView.getCurrentItem() >= this.getCurrentSentences().size() - 1  && !sentenceOpened && 0f == v && i == currentSentence && i1 == 0 && (this.getBookType() != 1 || (this.getBookType() == 1 && AudioPlayer.getPlayState() != 1))) {
                sentenceOpened = true;
                openSentenceActivity();
            }
        }

        // Updated on every callback, so the match always compares two consecutive callbacks.
        this.lastPageIndex = i1;
    }

    public void scrollToPage(int index) {
        pageScrollView.arrowScroll(index);
    }

    public void moveToPage(int index) {
        // Jumps straight to the page without animation.
        pageScrollView.setCurrentItem(index, false);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void initTitleBar() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 关闭声音
        AudioPlayer.releasePlayer();

        // Stores the last page index under a key built from the id of the unit at defaultIndex.
        PreferencesUtil.putPreferences("choosePointitem" + this.unitModel.getUnitXMLs().get(defaultIndex).getId(), currentSentence);
        if (!CheckUtil.isEmpty(pagerAdapter)) {
            // The adapter is told its data changed and then dropped before the sentence lists are
            // cleared.
            pagerAdapter.onDataSetUpdated();
            pagerAdapter = null;
        }
        releaseResources();

        if(!CheckUtil.isEmpty(timer)) {
            timer.cancel();
            timer = null;
        }
        unitSentences.clear();
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the current page, which may have changed in PointReadSentenceActivity, and lets
        // the sentence list open again.
        refreshCurrentSentence();
        sentenceOpened = false;

        // 关掉录音-开始
        Recording recording = Recording.getInstance();
        recording.stopRecording();
        // 关掉录音-结束
        setBookType(pageType);
        initRecorder();
    }

    private void refreshCurrentSentence() {
        // Only when the pager exists and an index is set.
        if (!CheckUtil.isEmpty(pagerAdapter)) {
            if ( currentSentence >= 0) {
                pagerAdapter.showPage(currentSentence);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // An active read is stopped and moved to 41, so the attempt is saved when the timer ticks
        // after resuming.
        if (isReadType()) {
            KutingshuoLibrary.getInstance();
            KutingshuoLibrary.stopRecording();
            setBookType(41);
        }
        if (PointReadActivity.isPracticeType() && !PointReadActivity.isListenType()) {
            AudioPlayer.releasePlayer();
            setBookType(7);
        }
        if (PointReadActivity.isWriteType()) {
            AudioPlayer.releasePlayer();
            setBookType(6);
        }

        // Saved after the adjustments above, so onResume restores the adjusted value.
        pageType = getBookType();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Scores are saved each time the activity leaves the screen, not only when it is
        // destroyed.
        saveSentenceScores();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishWithResult();
    }

    @Override
    protected synchronized void onTimerTick(int duration) {
        try {
            // Type 2 or 4 polls the recognizer. Types 0 and 3 follow playback position in ms.
            // Types 7, 6, 13 and 41 close a step and go back to -1, and any other value does
            // nothing. Exceptions are caught and printed so a failed tick stops only that tick.
            switch (getBookType()) {
                case 2:
                case 4:
                    pagerAdapter.hidePage(currentSentence);
                    // The recognizer result is read only when advanceRecording reports true and
                    // recordingStarted is false.
                    if (advanceRecording() && !recordingStarted) {
                        String xmlResult = Recorder.getInstance().getResult();
                        if (!CheckUtil.isEmpty(xmlResult)) {
                            SentenceScoreXML scoreXML = ScoreUtil.Score(xmlResult);
                            // && binds tighter than ||: the result is handled here when it is not
                            // "AudioRecordEnd" and time remains, or whenever the type is already
                            // 4.
                            if (scoreXML.name.compareTo("AudioRecordEnd") != 0 && elapsedCount < timeLimit || 4 == getBookType()) {
                                if (scoreXML.isEnd) {
                                    // A failed attempt still counts as a recording, with score 0
                                    // and a placeholder score XML. Its last-record file is deleted
                                    // and both recorders are stopped.
                                    if (scoreXML.name.compareTo("AudioFailure") == 0) {
                                        elapsedCount = timeLimit;
                                        this.getCurrentSentences().get(currentSentence).setSentenceScoreXML(this.createScoreXML(currentSentence));
                                        getCurrentSentences().get(currentSentence).newCourseModel.score = 0;
                                        getCurrentSentences().get(currentSentence).newCourseModel.record++;

                                        FileUtils.deleteQuietly(new File(KutingshuoLibrary.getInstance().getHomeDir()
                                                + getRecordDirectory(this.getCurrentSentences().get(currentSentence)) + getLastRecordFileName(this.getCurrentSentences().get(currentSentence))));
                                        setBookType(41);
                                        pagerAdapter.hidePage(currentSentence);
                                        KutingshuoLibrary.getInstance();
                                        KutingshuoLibrary.stopRecording();
                                        Recording.getInstance();
                                        Recording.stopRecording();
                                        return;
                                    }
                                    if (!CheckUtil.isEmpty(scoreXML.mArray)) {
                                        // Example: best 70 and new 75 makes best 75 and writes
                                        // both the best and last files; a new 60 writes only the
                                        // last file. The first scored attempt also becomes best
                                        // when no recordmp3 is saved yet.
                                        getCurrentSentences().get(currentSentence).newCourseModel.score = computeScore(scoreXML);
                                        this.getCurrentSentences().get(currentSentence).setSentenceScoreXML(scoreXML);
                                        if (getCurrentSentences().get(currentSentence).newCourseModel.score >= getCurrentSentences().get(currentSentence).newCourseModel.bestScore || CheckUtil.isEmpty(this.getCurrentSentences().get(currentSentence).newCourseModel.recordmp3)) {
                                            getCurrentSentences().get(currentSentence).newCourseModel.bestScore = getCurrentSentences().get(currentSentence).newCourseModel.score;
                                            getCurrentSentences().get(currentSentence).newCourseModel.recordmp3 = getRecordDirectory(this.getCurrentSentences().get(currentSentence)) + getRecordFileName(this.getCurrentSentences().get(currentSentence));

                                            copyRecordingFile(getRecordDirectory(this.getCurrentSentences().get(currentSentence)), getRecordFileName(this.getCurrentSentences().get(currentSentence)));
                                        }
                                        // copy last record file
                                        copyRecordingFile(getRecordDirectory(this.getCurrentSentences().get(currentSentence)), getLastRecordFileName(this.getCurrentSentences().get(currentSentence)));
                                        elapsedCount = timeLimit;

                                        pagerAdapter.updatePage(currentSentence, this.getCurrentSentences().get(currentSentence));
                                        setBookType(41);
                                    }
                                }
                                // Results that are not final return here and wait for the next
                                // tick.
                                return;
                            }
                            // Reached only in type 2 when the result is "AudioRecordEnd" or time
                            // is up. It switches to 4, counts the attempt and saves the audio, as
                            // best only if none is saved yet.
                            setBookType(4);
                            this.getCurrentSentences().get(currentSentence).newCourseModel.record++;
                            if (CheckUtil.isEmpty(this.getCurrentSentences().get(currentSentence).newCourseModel.recordmp3)) {
                                this.getCurrentSentences().get(currentSentence).newCourseModel.recordmp3 = getRecordDirectory(this.getCurrentSentences().get(currentSentence)) + getRecordFileName(this.getCurrentSentences().get(currentSentence));

                                copyRecordingFile(getRecordDirectory(this.getCurrentSentences().get(currentSentence)), getRecordFileName(this.getCurrentSentences().get(currentSentence)));
                            }
                            copyRecordingFile(getRecordDirectory(this.getCurrentSentences().get(currentSentence)), getLastRecordFileName(this.getCurrentSentences().get(currentSentence)));
                        }
                    }
                    break;
                case 1:
                    pagerAdapter.hidePage(currentSentence);
                    break;
                case 3:
                    // While playing, elapsedCount tracks the position. The first tick after start
                    // (timeLimit is 0) reads the duration. Once playback stops, the page shows
                    // full progress and type 6 lets the next tick return to -1. A null mediaPlayer
                    // leaves everything unchanged.
                    if (!CheckUtil.isEmpty(AudioPlayer.mediaPlayer)) {
                        if (AudioPlayer.mediaPlayer.isPlaying()) {
                            elapsedCount = AudioPlayer.mediaPlayer.getCurrentPosition();
                            if (timeLimit <= 1) {
                                timeLimit = AudioPlayer.mediaPlayer.getDuration();
                                pagerAdapter.hidePage(currentSentence);
                            }
                            if (elapsedCount >= 1) {
                                // 秒显示
                                pagerAdapter.hidePage(currentSentence);
                                return;
                            }
                            return;
                        }
                        elapsedCount = timeLimit;
                        pagerAdapter.hidePage(currentSentence);
                        setBookType(6);
                    }
                    return;
                case 0:
                    // Same tracking as case 3, but the recording ends in type 7, so the next tick
                    // also saves progress.
                    if (!CheckUtil.isEmpty(AudioPlayer.mediaPlayer)) {
                        if (AudioPlayer.mediaPlayer.isPlaying()) {
                            elapsedCount = AudioPlayer.mediaPlayer.getCurrentPosition();
                            if (timeLimit <= 1) {
                                timeLimit = AudioPlayer.mediaPlayer.getDuration();
                                pagerAdapter.hidePage(currentSentence);
                            }
                            if (elapsedCount >= 1) {
                                // 秒显示
                                pagerAdapter.hidePage(currentSentence);
                                return;
                            }
                            return;
                        }
                        elapsedCount = timeLimit;
                        pagerAdapter.hidePage(currentSentence);
                        setBookType(7);
                    }
                    return;
                case 7:
                    pagerAdapter.hidePage(currentSentence);
                    setBookType(-1);
                    // Saves progress for the current page while returning to idle.
                    saveSentenceProgress(getCurrentSentences().get(currentSentence));
                    return;
                case 6:
                case 13:
                    pagerAdapter.hidePage(currentSentence);
                    setBookType(-1);
                    return;
                case 41:
                    // Shows the final score, returns to idle and stops the recorder. It marks the
                    // sentence for update, saves it and allows a new recording.
                    pagerAdapter.updatePage(currentSentence, getCurrentSentences().get(currentSentence));
                    setBookType(-1);
                    KutingshuoLibrary.getInstance();
                    KutingshuoLibrary.stopRecording();

                    getCurrentSentences()
                            .get(currentSentence).newCourseModel.needUpdate = 1;
                    saveSentenceProgress(getCurrentSentences().get(currentSentence));
                    recordingStarted = false;
                    // Score feedback appears only when checkLowScoreRepeat reports true.
                    if (this.checkLowScoreRepeat()) {
                        showScoreFeedback(getCurrentSentences().get(currentSentence).newCourseModel.score);
                    }
                    break;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopPlaybackForPage(int position) {
        // Each branch ticks at once, so the page is back at -1 before this returns.
        if (isPracticeType()) {
            AudioPlayer.releasePlayer();
            setBookType(7);
            onTimerTick(0);
        }
        if (isWriteType()) {
            AudioPlayer.releasePlayer();
            setBookType(6);
            onTimerTick(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    // Allows the sentence list to be opened again after returning.
                    this.sentenceOpened = false;
                    int loadFromPrevious = data.getIntExtra(AppConstants.PRACTICE_LOAD_FROM_ITEM, -1);
                    // A negative or missing index leaves the current page as it was; otherwise the
                    // pager jumps there and currentSentence follows.
                    if (loadFromPrevious >= 0) {
                        pageScrollView.setCurrentItem(loadFromPrevious, false);
                        this.currentSentence = loadFromPrevious;
                    }
                    break;
            }
        }
    }

    @Override
    public void onRecordFile(String filePath) {
        this.displayFile(filePath, 768, 690);
    }
}
