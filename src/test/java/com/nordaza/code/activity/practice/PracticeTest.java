package com.nordaza.code.activity.practice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordaza.code.AppHost;
import com.nordaza.code.CActivityGroup;
import com.nordaza.code.activity.StudyActivity;
import com.nordaza.code.activity.StudyTab;
import com.nordaza.code.activity.practice.widget.ViewPageGroup;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.BookDB.BookDBUtil;
import com.nordaza.code.model.XML.PracticeQuestionXML;
import com.nordaza.code.service.AudioPlayer;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.ktslib.R;
import com.nordaza.stubserver.Downloads;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J30, practising a unit: the unit list, the download of its exercises, one question of each
 * type (read aloud, listen and choose, listen and judge, look and answer, fill in the blanks,
 * match the pictures), the report with redo and the answers' upload; then the answer rules.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
    private static final String UNIT = "Unit 1 Hello";
    private static final String LESSON = "Lesson 1 Good morning";

    private AppHost host;

    /** Student 7, logged in, with textbook 3 chosen (as NetBookModel.saveChooseBookMsg keeps it). */
    @Before
    public void studentWithBook() {
        // These are set before the host is made, so the app starts past its first load with book 3
        // chosen; the keys end in the user id, 7.
        PreferencesUtil.putPreferences("IS_FIRST_LOAD", false);
        PreferencesUtil.putPreferences("USER_CHOOSE_BOOK7", "3");
        PreferencesUtil.putPreferences("USER_CHOOSE_BOOK_NAME7", "English 3A");
        host = new AppHost();
        StudyTab.signIn(host, "7");
        // The server's record for the user also lists book 3, matching the local choice.
        host.server.state.getAsJsonObject("account").getAsJsonArray("users").get(0).getAsJsonObject()
                .add("books", JsonParser.parseString("['3']"));
    }

    @After
    public void close() {
        host.close();
    }

    @Test
    public void j30_practiseUnitThroughEveryQuestionTypeThenReportAndRedo() {
        // From the launcher to the main screen and its study tab (the tab's LocalActivityManager
        // starts nothing under Robolectric, so the host starts the tab's activity).
        host.launch();
        Activity mainScreen = host.follow(10000);
        // If the check fails, the message names whatever activity did start.
        assertTrue("" + mainScreen, mainScreen instanceof CActivityGroup);
        host.start(new Intent(host.current, StudyActivity.class));
        assertTrue(host.tap("同步练习"));
        assertTrue(host.follow(5000) instanceof PracticeUnitActivity);
        waitForText(UNIT);
        assertTrue(host.tap(UNIT));
        // A unit's exercises must be downloaded before its lessons list.
        tapInDialog("下载");
        waitForText(LESSON);
        assertTrue(host.tap(LESSON));
        assertTrue(host.follow(5000) instanceof PracticeSentenceActivity);

        // Read aloud: half the words heard, half the score, shown on the page.
        record(page(1));
        // speakHalf gives voice for half the recording, so page 1 shows a score of 50.
        assertNotNull(AppHost.find(page(1), "50"));
        next(1);
        // Listen and choose: the question is heard, then B chosen.
        listen(page(2));
        host.tap(page(2), "A banana.");
        next(2);
        // Listen and judge: the left panel says it is.
        press(page(3), R.id.practice_listenchoice11_left_llayout);
        next(3);
        // Look and answer: spoken, not scored.
        record(page(4));
        next(4);
        // Fill in the blanks, in order.
        fillBlanks("am", "student");
        assertEquals("I am a student .", questionText(page(5)));
        next(5);
        // Match the pictures: the apple to its word (row 2), the banana to its word (row 1).
        matchRows(1, 2, 2, 1);
        next(6);

        assertTrue(host.follow(5000) instanceof PracticeReportActivity);
        String report = host.texts().toString();
        // Six of six pages were answered, one of them subjective.
        assertTrue(report, report.contains("6, /6, 已完成的题目, 包含1道主观题"));
        assertTrue(report, report.contains("Read aloud, 50") && report.contains("Look and answer, 主观题不评分")
                && report.contains("Match the pictures, 100"));
        Map<String, JsonObject> sent = uploadedAnswers();
        // There are seven answers for six pages because the match page holds two questions, one
        // per row.
        assertEquals(7, sent.size());
        assertEquals("B|100", answerAndScore(sent.get("3102")));
        assertEquals("1|100", answerAndScore(sent.get("3103")));
        assertEquals("am|student|100", answerAndScore(sent.get("3105")));
        assertEquals("B|50", answerAndScore(sent.get("3106")));
        // Read aloud sends no answer text, only its score.
        assertEquals("|50", answerAndScore(sent.get("3101")));
        // Look and answer sends a recording path instead of a scored answer.
        assertTrue(sent.get("3104").has("path"));
        // The server kept them all: none is left to upload.
        assertTrue(host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // This count is the answers not yet uploaded; 0 means the server kept them all.
                return PracticeQuestionXML.getCouseUpdateNum() == 0;
            }
        }, 5000));

        assertTrue(host.tap("重做练习"));
        tapInDialog("确定");
        // After confirming, the report closes and back returns to the practice screen.
        host.back();
        assertNotNull(AppHost.find(page(1), "Good morning, Miss Li."));
        assertEquals(null, AppHost.find(page(1), "50"));

        host.current.onBackPressed();
        assertTrue(host.back() instanceof PracticeUnitActivity);
        // The unit list shows 0/6 again after the redo.
        waitForText("0/6");
    }

    @Test
    public void choicesScoreOnlyTheRecordedOption() {
        openLesson();
        next(1);
        host.tap(page(2), "An apple.");
        // The sentence index is 0-based, so question(1, 0) is on page 2.
        assertEquals("A|0", answerAndScore(question(1, 0)));
        host.tap(page(2), "A banana.");
        assertEquals("B|100", answerAndScore(question(1, 0)));
        next(2);
        press(page(3), R.id.practice_listenchoice11_right_lllayout);
        // Each option records its own value; only left, recorded as 1, scores 100.
        assertEquals("0|0", answerAndScore(question(2, 0)));
        press(page(3), R.id.practice_listenchoice11_left_llayout);
        assertEquals("1|100", answerAndScore(question(2, 0)));
    }

    @Test
    public void blanksFillInTapOrderScoreEachBlankAndRedoEmptiesThem() {
        openLesson();
        goTo(5);
        fillBlanks("is", "student");
        assertEquals("I is a student .", questionText(page(5)));
        // One right blank of two gives 50.
        assertEquals("is|student|50", answerAndScore(question(4, 0)));
        assertTrue(host.tap(page(5), "重做"));
        assertEquals("I ___ a ___ .", questionText(page(5)));
        // Redo leaves an empty answer and a score of -1.
        assertEquals("|-1", answerAndScore(question(4, 0)));
        fillBlanks("am", "student");
        assertEquals("am|student|100", answerAndScore(question(4, 0)));
    }

    @Test
    public void aTapAfterTheLastBlankLeavesTheScoreAlone() {
        openLesson();
        goTo(5);
        fillBlanks("am", "student");
        assertTrue(host.tap(page(5), "is"));
        // The score stays at 100 after a tap with no blank left to fill.
        assertEquals(100, question(4, 0).score);
    }

    @Test
    public void rowsLinkedToTheWrongPicturesScoreNothing() {
        openLesson();
        goTo(6);
        // The apple to the banana's word, the banana to the apple's word.
        matchRows(1, 1, 2, 2);
        assertEquals("A|0", answerAndScore(question(5, 0)));
        assertEquals("B|0", answerAndScore(question(5, 1)));
    }

    @Test
    public void matchedPicturesAreStillLinkedWhenTheLessonIsOpenedAgain() {
        openLesson();
        goTo(6);
        matchRows(1, 2, 2, 1);
        host.current.onBackPressed();
        assertTrue(host.back() instanceof PracticeUnitActivity);
        assertTrue(host.tap(LESSON));
        assertTrue(host.follow(5000) instanceof PracticeSentenceActivity);
        goTo(6);
        // Each row is worth 50; the scores show the links kept after reopening.
        assertEquals("B|50", answerAndScore(question(5, 0)));
        assertEquals("A|50", answerAndScore(question(5, 1)));
    }

    @Test
    public void reportCountsAnsweredQuestionsAndEachGroupOnce() {
        openLesson();
        next(1);
        host.tap(page(2), "An apple.");
        goTo(6);
        // One row of the match is enough for its group to count.
        press(page(6), R.id.practice_imgline3_img_1);
        // Only one row is linked, and linking image 1 to answer 1 is wrong, so it scores 0.
        press(page(6), R.id.practice_imgline3_answer_1);
        next(6);
        assertTrue(host.follow(5000) instanceof PracticeReportActivity);
        String report = host.texts().toString();
        // Page 2 and the match group make 2 answered, the group counted once.
        assertTrue(report, report.contains("2, /6, 已完成的题目, 包含1道主观题"));
        assertTrue(report, report.contains("Listen and choose, 0") && report.contains("Match the pictures, 0"));
    }

    @Test
    public void redoFromTheReportClearsEveryAnswerAndStartsAgain() {
        openLesson();
        goTo(5);
        fillBlanks("am", "student");
        next(5);
        matchRows(1, 2, 2, 1);
        next(6);
        assertTrue(host.follow(5000) instanceof PracticeReportActivity);
        assertTrue(host.tap("重做练习"));
        tapInDialog("确定");
        host.back();

        // Back on the first page, with every answer gone.
        page(1);
        PracticeSentenceActivity practice = (PracticeSentenceActivity) host.current;
        // Every question of every sentence must be back to the unanswered mark.
        for (int s = 0; s < practice.practiceModel.practiceSentenceXMLs.size(); s++) {
            for (PracticeQuestionXML question : practice.getSentence(s).getPracticeQuestionXMLs()) {
                assertEquals(question.id, "|-1", answerAndScore(question));
            }
        }
        // The questions can be answered again.
        goTo(5);
        assertEquals("I ___ a ___ .", questionText(page(5)));
        fillBlanks("am", "student");
        assertEquals("am|student|100", answerAndScore(question(4, 0)));
        next(5);
        matchRows(1, 2, 2, 1);
        assertEquals("B|50", answerAndScore(question(5, 0)));
    }

    @Test
    public void downloadThatFailsTellsTheUser() {
        BookDBUtil.createDB();
        // The unit's folder points where no files exist, so its download fails.
        host.server.state.getAsJsonObject("practice").getAsJsonArray("units").get(0).getAsJsonObject()
                .addProperty("folder", "practice/missing");
        host.start(new Intent(RuntimeEnvironment.getApplication(), PracticeUnitActivity.class));
        waitForText(UNIT);
        host.tap(UNIT);
        tapInDialog("下载");
        waitForDialog("下载失败!\n请检查网络或稍候重试!");
        // After the failure, the lesson is not listed.
        assertEquals(null, AppHost.find(host.current.getWindow().getDecorView(), LESSON));
    }

    /**
     * The app as the splash leaves it (its tables made) with the unit's exercises already
     * downloaded; the lesson is opened from the unit list.
     */
    private void openLesson() {
        BookDBUtil.createDB();
        // The exercises are copied where the app keeps book 3's unit 31, so the unit opens without
        // a download.
        File unitDir = new File(KutingshuoLibrary.getInstance().getHomeDir() + "curriculum_"
                + ServerConfig.getInstance().applicationId + "_book_3_exercise_unit_31");
        unitDir.mkdirs();
        try {
            // The source folder must exist: listFiles gives null otherwise and the loop throws.
            for (File file : new File(Downloads.ROOT, "practice/unit31").listFiles()) {
                // Files.copy without options fails if the target file is already there.
                Files.copy(file.toPath(), new File(unitDir, file.getName()).toPath());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        host.start(new Intent(RuntimeEnvironment.getApplication(), PracticeUnitActivity.class));
        waitForText(UNIT);
        assertTrue(host.tap(UNIT));
        assertTrue(host.tap(LESSON));
        assertTrue(host.follow(5000) instanceof PracticeSentenceActivity);
    }

    /** Waits for a dialog that shows the text. */
    private void waitForDialog(final String text) {
        assertTrue("no dialog with " + text, host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && AppHost.find(dialog.getWindow().getDecorView(), text) != null;
            }
        }, 10000));
    }

    private void tapInDialog(String text) {
        waitForDialog(text);
        assertTrue(host.tap(text));
    }

    private void waitForText(final String text) {
        assertTrue("no " + text + " in " + host.texts(), host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return host.texts().contains(text);
            }
        }, 10000));
    }

    /** The sentence page numbered n ("n/6"), which must be the one on screen. */
    private View page(int n) {
        ViewPageGroup pager = ((PracticeSentenceActivity) host.current).viewPageGroup;
        // Page n is pager item n - 1; this fails if another page is on screen.
        assertEquals(n - 1, pager.getCurrentItem());
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager also keeps neighbouring pages as children, so a page is found by its "n/6"
            // text, not by child index.
            if (AppHost.find(pager.getChildAt(i), n + "/6") != null) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + n);
    }

    private void next(int n) {
        assertTrue(host.tap(page(n), "下一题"));
    }

    /** Goes on with "next" from the page on screen to page n. */
    private void goTo(int n) {
        // The page on screen is the current item plus 1; nothing is tapped if that is already n or
        // beyond.
        for (int on = ((PracticeSentenceActivity) host.current).viewPageGroup.getCurrentItem() + 1; on < n; on++) {
            next(on);
        }
    }

    /** Taps the options for the two blanks, in order. */
    private void fillBlanks(String first, String second) {
        host.tap(page(5), first);
        host.tap(page(5), second);
    }

    private void press(View page, int id) {
        page.findViewById(id).performClick();
        host.idle();
    }

    /** Links left picture a to right picture b, then c to d, on the matching page. */
    private void matchRows(int a, int b, int c, int d) {
        int[] left = {R.id.practice_imgline3_img_1, R.id.practice_imgline3_img_2};
        int[] right = {R.id.practice_imgline3_answer_1, R.id.practice_imgline3_answer_2};
        press(page(6), left[a - 1]);
        press(page(6), right[b - 1]);
        press(page(6), left[c - 1]);
        press(page(6), right[d - 1]);
    }

    private String questionText(View page) {
        return ((TextView) page.findViewById(R.id.practice_chooseword15_question)).getText().toString().trim();
    }

    private PracticeQuestionXML question(int sentence, int question) {
        return ((PracticeSentenceActivity) host.current).getQuestion(sentence, question);
    }

    private static String answerAndScore(PracticeQuestionXML question) {
        return question.chooseAnswer + "|" + question.score;
    }

    private static String answerAndScore(JsonObject sent) {
        return sent.get("answer").getAsString() + "|" + sent.get("score").getAsString();
    }

    /** Plays the question's audio on the page to its end. */
    private void listen(final View page) {
        AppHost.everyMediaLasts(1000);
        press(page, R.id.viewflow_bt_play);
        assertTrue(AudioPlayer.mediaPlayer.isPlaying());
        // 1500 ms is past the 1000 ms the audio lasts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return ((PracticeSentenceActivity) host.current).getBookType() == -1;
            }
        }, 5000));
    }

    /** Speaks into the microphone: voice for the first half of what the engine hears, then silence. */
    private static void speakHalf() {
        // A one-element array lets the anonymous source keep its byte count between reads.
        final int[] given = {0};
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            @Override
            public ShadowAudioRecord.AudioRecordSource get(AudioRecord audioRecord) {
                return new ShadowAudioRecord.AudioRecordSource() {
                    @Override
                    public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                        // Samples are 16-bit little-endian, low byte first; a trailing odd byte is
                        // left as it was.
                        for (int i = 0; i + 1 < size; i += 2) {
                            // Bytes 0 to 23999 of the whole stream, 12000 samples, carry voice at
                            // 8000; everything after is silence.
                            short sample = given[0] + i < 24000 ? (short) 8000 : 0;
                            data[offset + i] = (byte) sample;
                            data[offset + i + 1] = (byte) (sample >> 8);
                        }
                        // The count runs across calls, so the 24000-byte voice may span several
                        // reads.
                        given[0] += size;
                        // Every read reports the full size, never a short read.
                        return size;
                    }
                };
            }
        });
    }

    /** Records on the page and waits until the recording is scored (its play button shows). */
    private void record(final View page) {
        speakHalf();
        press(page, R.id.viewflow_bt_recorder);
        assertTrue(host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return page.findViewById(R.id.viewflow_bt_playrecorder).getVisibility() == View.VISIBLE;
            }
        }, 10000));
    }

    /** Runs the upload the practice screens started and returns the answers the server got, by question. */
    private Map<String, JsonObject> uploadedAnswers() {
        // The upload service the practice screens started only runs when the host runs it here.
        host.runStartedServices();
        assertTrue(host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return host.server.lastCall("exercise/logquestionup") != null;
            }
        }, 10000));
        Map<String, JsonObject> sent = new HashMap<String, JsonObject>();
        for (JsonElement record : host.server.lastCall("exercise/logquestionup").json
                .getAsJsonObject("data").getAsJsonArray("list")) {
            // Answers are keyed by questionId; a repeated id would keep only the last.
            sent.put(record.getAsJsonObject().get("questionId").getAsString(), record.getAsJsonObject());
        }
        return sent;
    }
}
