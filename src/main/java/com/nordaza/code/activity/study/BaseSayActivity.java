package com.nordaza.code.activity.study;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.BookDB.NetUnitModel;
import com.nordaza.code.model.BookDB.NewCourseModel;
import com.nordaza.code.model.XML.SentenceScoreXML;
import com.nordaza.code.model.XML.SentenceXML;
import com.nordaza.code.model.XML.UnitXML;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.FileUtils;
import com.nordaza.code.util.ImageUtil;
import com.nordaza.code.util.PreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base of the screens where the learner hears a sentence, says it and gets it scored (point-read
 * pages and follow-read lists). It holds the unit's sentence lists, the timer that drives
 * onTimerTick every TICK_MILLIS, and the recording: the speech engine records into
 * home dir + "temp/__tmp.wav" and its result is read by the subclass on each tick.
 * The book type (setBookType) is the state: 2 recording, 4 recording ended and waiting for the
 * score, 41 attempt over, 0 playing the sentence, 3 replaying the recording, 1 playing all.
 */
public abstract class BaseSayActivity extends BaseActivity {

    /** Timer period; elapsedCount and timeLimit are milliseconds. */
    public static final int TICK_MILLIS = 100;
    /** Time allowed for a recording: a base plus a share for each word of the sentence. */
    public static final int RECORD_BASE_MILLIS = 3000;
    public static final int RECORD_WORD_MILLIS = 1000;
    /** This long before the time is up the microphone closes, so the engine can still score. */
    public static final int RECORD_SCORE_MARGIN_MILLIS = 2000;
    /** Scores below this one get the advice to say the sentence again. */
    public static final int PASS_SCORE = 60;

    /** Limit and elapsed time of the running playback or recording; -1 or below means idle. */
    public static int timeLimit = -1;
    /**
     * Static, so the state is shared by every instance of these screens, not kept per activity.
     */
    public static int elapsedCount = -1;

    protected LinearLayout tipLayout = null;
    protected TextView tipTitleView = null;
    protected TextView tipContentView = null;
    protected TextView tipCloseView = null;
    protected TextView tipConfirmView = null;
    protected LinearLayout bottomLayout = null;
    protected LinearLayout tipContentLayout = null;

    /** The book id; recordings are kept under a folder of that name. */
    protected String recordPathPrefix = "";
    /** The unit folder under the home dir, e.g. "curriculum_8_book_149_unit_1619/". */
    public String unitPath = "";
    protected NetUnitModel unitModel = null;
    /** The section of the unit whose sentences are shown. */
    protected int defaultIndex = 0;
    public int currentSentence = 0;
    protected Timer timer = null;
    /** One sentence list for each section of the unit. */
    protected List<List<SentenceXML>> unitSentences = new ArrayList<List<SentenceXML>>();
    /** True while the speech engine is being started; its results are not read meanwhile. */
    protected volatile boolean recordingStarted = false;
    /** True when the sentences are scored readings (uploaded as read logs). */
    protected boolean isScoring = false;
    /** When this visit of the screen started, in seconds. */
    protected long startTime = 0;

    /**
     * Bound to the main looper, so onTimerTick always runs on the UI thread, not the Timer's
     * thread.
     */
    private final Handler tickHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by full file path. Emptied only in releaseResources.
     */
    private final Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

    protected abstract void onTimerTick(int duration);

    /** Shows the progress of the current sentence after it changed. */
    protected abstract void adjustProgress(int percent);

    /** Called once a recording was stopped before its time. */
    protected abstract void onRecordFinished();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = KutingshuoLibrary.getInstance().currentTimeSeconds();
        // Paired with closeRecorder in releaseResources.
        KutingshuoLibrary.getInstance().initRecorder();
    }

    /**
     * The tip dialog starts hidden; either of its buttons hides it again.
     */
    protected void findScoreViews() {
        if (CheckUtil.isEmpty(tipLayout)) {
            return;
        }
        tipLayout.setVisibility(View.GONE);
        View.OnClickListener hide = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipLayout.setVisibility(View.GONE);
            }
        };
        if (!CheckUtil.isEmpty(tipCloseView)) {
            tipCloseView.setOnClickListener(hide);
        }
        if (!CheckUtil.isEmpty(tipConfirmView)) {
            tipConfirmView.setOnClickListener(hide);
        }
    }

    /**
     * The sentences of the section shown; an empty list when none were loaded.
     */
    public List<SentenceXML> getCurrentSentences() {
        if (defaultIndex >= 0 && defaultIndex < unitSentences.size()) {
            return unitSentences.get(defaultIndex);
        }
        return new ArrayList<SentenceXML>();
    }

    protected void initSentenceLists(int count) {
        unitSentences.clear();
        for (int i = 0; i < count; i++) {
            unitSentences.add(new ArrayList<SentenceXML>());
        }
    }

    public void addSentenceList(List<SentenceXML> sentences) {
        unitSentences.add(sentences);
    }

    /**
     * Reads the sentences of section index from the unit folder, joins the saved progress of each
     * sentence (matched by curriculum id) and goes back to the sentence last shown there.
     */
    protected void loadSentences(int index) {
        // An unknown section or an empty read leaves the lists and currentSentence as they were.
        if (CheckUtil.isEmpty(unitModel) || index < 0 || index >= unitModel.getUnitXMLs().size()) {
            return;
        }
        UnitXML section = unitModel.getUnitXMLs().get(index);
        List<SentenceXML> sentences = SentenceXML.getReadPointXMLSentenceData(unitPath + section.getUrl());
        if (CheckUtil.isEmpty(sentences)) {
            return;
        }
        List<NewCourseModel> courseList = NewCourseModel.getCouseList(section.getId());
        if (!CheckUtil.isEmpty(courseList)) {
            for (NewCourseModel course : courseList) {
                for (SentenceXML sentence : sentences) {
                    // Only the first sentence with a matching id gets the saved progress.
                    if (course.getCurriculumId() == sentence.getId()) {
                        sentence.newCourseModel = course;
                        break;
                    }
                }
            }
        }
        // Pads with empty lists so that index is valid even when sections load out of order.
        while (unitSentences.size() <= index) {
            unitSentences.add(new ArrayList<SentenceXML>());
        }
        unitSentences.get(index).clear();
        unitSentences.get(index).addAll(sentences);
        // The position is saved per section id. A stored value outside the list falls back to the
        // first sentence.
        currentSentence = PreferencesUtil.getPreferences("choosePointitem" + section.getId(), 0);
        if (currentSentence < 0 || currentSentence >= sentences.size()) {
            currentSentence = 0;
        }
    }

    protected void onSentencesLoaded() {
        startRecordingTimer();
    }

    /**
     * Starts the timer that calls onTimerTick on the main thread every TICK_MILLIS.
     */
    protected void startRecordingTimer() {
        // Only one timer may run. Replacing the field also makes ticks already posted by the old
        // timer fail the check below.
        if (!CheckUtil.isEmpty(timer)) {
            timer.cancel();
        }
        final Timer ticking = new Timer();
        timer = ticking;
        ticking.schedule(new TimerTask() {
            @Override
            public void run() {
                tickHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A tick that arrives after the timer was cancelled is dropped.
                        if (timer == ticking) {
                            onTimerTick(TICK_MILLIS);
                        }
                    }
                });
            }
        }, TICK_MILLIS, TICK_MILLIS);
    }

    /**
     * Ends a recording in progress (or one waiting for its score) at once: the attempt is closed
     * as state 41 and handled by one tick before anything else starts.
     */
    protected void finishRecording() {
        // Order matters: the engine stops, the state becomes 41, then a zero-length tick lets the
        // subclass handle 41 before onRecordFinished runs.
        if (isReadType()) {
            KutingshuoLibrary.stopRecording();
            setBookType(41);
            onTimerTick(0);
            onRecordFinished();
        }
    }

    /**
     * Starts recording sentence index: the words to say are written to the engine's text file,
     * the engine is started on a worker thread and the state becomes 2.
     */
    protected void beginSentenceRecord(int index) {
        // A second start is refused while the engine is still starting on its worker thread.
        if (recordingStarted || index < 0 || index >= getCurrentSentences().size()) {
            return;
        }
        currentSentence = index;
        final String words = removePunctuation(getCurrentSentences().get(index).getRecord());
        // Example: five words give 3000 + 5 × 1000 = 8000 ms, which is 80 ticks.
        timeLimit = RECORD_BASE_MILLIS + words.split(" ").length * RECORD_WORD_MILLIS;
        elapsedCount = 0;
        recordingStarted = true;
        // The state becomes 2 at once, before the engine is running. Ticks see state 2 while
        // recordingStarted keeps its results from being read.
        setBookType(2);
        adjustProgress(0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                KutingshuoLibrary.startRecording(writeRecordText(words));
                // Cleared only after startRecording returns, which is what lets the next recording
                // start.
                recordingStarted = false;
            }
        }, "SentenceRecord").start();
    }

    /**
     * The engine reads the words to score from this file; its path is what startRecording gets.
     */
    public static String writeRecordText(String words) {
        // A single fixed file, overwritten by every recording.
        File file = new File(KutingshuoLibrary.getInstance().getHomeDir() + "temp/__tmp.txt");
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(words.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file.getPath();
    }

    /**
     * Moves the recording time on by one tick. Near the end, while still recording, the
     * microphone is closed so the engine scores what it has; when the time is up the attempt
     * ends as state 41 and false is returned.
     */
    protected boolean advanceRecording() {
        // Time is up: the engine stops, the attempt closes as 41, and the counter is not advanced.
        if (elapsedCount >= timeLimit) {
            KutingshuoLibrary.stopRecording();
            setBookType(41);
            return false;
        }
        // Example: with a limit of 8000 ms, the microphone closes once 6000 ms have passed. This
        // repeats on every tick while the state stays 2.
        if (elapsedCount + RECORD_SCORE_MARGIN_MILLIS >= timeLimit && getBookType() == 2) {
            KutingshuoLibrary.stopRecording();
        }
        elapsedCount += TICK_MILLIS;
        return true;
    }

    /**
     * The average of the word scores (0 to 10 each) as a score out of 100; 0 without words.
     */
    protected int computeScore(SentenceScoreXML scoreXML) {
        if (CheckUtil.isEmpty(scoreXML.mArray)) {
            return 0;
        }
        int total = 0;
        for (SentenceScoreXML.PropertyXML word : scoreXML.mArray) {
            total += word.number;
        }
        // Integer arithmetic. Example: word scores 7 and 8 give 15 × 10 / 2 = 75; scores 10, 8 and
        // 6 give 240 / 3 = 80.
        return total * 10 / scoreXML.mArray.size();
    }

    /**
     * A finished result that gives every word of sentence index a score of 0.
     */
    protected SentenceScoreXML createScoreXML(int index) {
        SentenceScoreXML scoreXML = new SentenceScoreXML(true);
        String[] words = removePunctuation(getCurrentSentences().get(index).getRecord()).split(" ");
        for (int i = 0; i < words.length; i++) {
            // One zero entry per word, split the same way as the word count used for the time
            // limit.
            scoreXML.mArray.add(new SentenceScoreXML.PropertyXML(i, 0));
        }
        return scoreXML;
    }

    /**
     * Copies the engine's last recording into recordDirectory (under the home dir) as fileName.
     */
    protected void copyRecordingFile(String recordDirectory, String fileName) {
        String homeDir = KutingshuoLibrary.getInstance().getHomeDir();
        // Always copies the engine's temp file. The caller picks the name (best or last) through
        // fileName.
        FileUtils.CopySdcardFileDir(homeDir + "temp/__tmp.wav", homeDir + recordDirectory, fileName);
    }

    /**
     * Recordings live under book/user/unit/course, relative to the home dir.
     */
    protected String getRecordDirectory(SentenceXML sentence) {
        // Example: prefix "149" gives "149/<user id>/<unit id>/<course id>/". A user must be
        // logged in.
        return new StringBuilder(recordPathPrefix).append("/")
                .append(Token.getInstance().userMsgModel.id).append("/")
                .append(sentence.getUnitId()).append("/")
                .append(sentence.getCourseId()).append("/")
                .toString();
    }

    /** The best recording of the sentence. */
    protected String getRecordFileName(SentenceXML sentence) {
        return sentence.getId() + ".wav";
    }

    /** The latest recording of the sentence. */
    protected String getLastRecordFileName(SentenceXML sentence) {
        return sentence.getId() + "last.wav";
    }

    /**
     * Saves the sentence's progress for the current student and marks it for upload: read logs
     * when scoring, sentence logs otherwise.
     */
    public void saveSentenceProgress(SentenceXML sentence) {
        // The sentence must already carry progress. saveSentenceScores checks for it; other
        // callers must as well.
        NewCourseModel course = sentence.newCourseModel;
        // A time of 0 or 1 counts as unset. The first save stamps it and later saves keep it.
        if (course.createTime <= 1L) {
            course.createTime = KutingshuoLibrary.getInstance().currentTimeSeconds();
        }
        course.studentId = Token.getInstance().userMsgModel.id;
        course.unitId = sentence.unitId;
        course.courseId = sentence.courseId;
        course.curriculumId = sentence.id;
        // Both ids take the sentence id, which is what loadSentences matches progress on.
        course.id = sentence.id;
        course.bookId = NetBookModel.getBookId();
        course.isread = isScoring ? 1 : 0;
        course.needUpdate = 1;
        NewCourseModel.saveOrUpdate(course);
    }

    /**
     * Saves every changed sentence and starts the upload.
     */
    protected void saveSentenceScores() {
        for (SentenceXML sentence : getCurrentSentences()) {
            if (!CheckUtil.isEmpty(sentence.newCourseModel) && sentence.newCourseModel.needUpdate == 1) {
                saveSentenceProgress(sentence);
            }
        }
        // The service matches isread above: scored readings go to the cache service, the rest to
        // sync.
        if (isScoring) {
            startCacheService();
        } else {
            startSyncService();
        }
    }

    /**
     * True when the current sentence was scored below the pass mark, so it should be said again.
     */
    protected boolean checkLowScoreRepeat() {
        if (currentSentence < 0 || currentSentence >= getCurrentSentences().size()
                || CheckUtil.isEmpty(getCurrentSentences().get(currentSentence).newCourseModel)) {
            return false;
        }
        int score = getCurrentSentences().get(currentSentence).newCourseModel.score;
        // A negative score counts as not scored and never asks for a repeat. Example: 59 repeats,
        // 60 does not.
        return score >= 0 && score < PASS_SCORE;
    }

    protected void showScoreFeedback(int score) {
        if (CheckUtil.isEmpty(tipLayout)) {
            return;
        }
        tipTitleView.setText(score + "分");
        tipContentView.setText("得分有点低，再读一遍吧");
        tipLayout.setVisibility(View.VISIBLE);
    }

    /** Tells the screen that opened this one to refresh its units. */
    protected void finishWithResult() {
        setBackResult(1105, true);
    }

    protected void releaseResources() {
        // Also closes the recorder opened in onCreate.
        bitmapCache.clear();
        KutingshuoLibrary.closeRecorder();
    }

    /**
     * An image of the unit folder, decoded once and kept.
     */
    public Bitmap loadBitmap(String name) {
        String path = KutingshuoLibrary.getInstance().getHomeDir() + unitPath + name;
        // Checks for the key, not the value, so a decode that stored null is not retried on the
        // next call.
        if (!bitmapCache.containsKey(path)) {
            onRecordFile(path);
        }
        return bitmapCache.get(path);
    }

    /**
     * A file of the unit to show; by default decoded to the screen's size.
     */
    public void onRecordFile(String filePath) {
        // An override that stores nothing in the cache makes loadBitmap return null.
        displayFile(filePath, KutingshuoLibrary.displayMetrics.widthPixels, KutingshuoLibrary.displayMetrics.heightPixels);
    }

    protected void displayFile(String filePath, int width, int height) {
        bitmapCache.put(filePath, ImageUtil.scaleThumbnail(false, filePath, width, height));
    }

    public void onRecordEvent(String type) {
    }

    /** The sentence being recorded or scored, or -1. */
    public int getCurrentRecordIndex() {
        return isReadType() ? currentSentence : -1;
    }

    /** While a finished recording is being scored, taps are ignored. */
    public static boolean isBusy() {
        // State 4: the recording has ended and the score has not arrived yet.
        return bookType == 4;
    }

    /** While the recording is replayed its progress is kept. */
    public static boolean isReplayLocked() {
        return bookType == 3;
    }
}
