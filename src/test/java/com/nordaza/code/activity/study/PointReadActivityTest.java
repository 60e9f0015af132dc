/*
 * Tests recording a sentence on a point-read lesson page. Each test sets whether the microphone
 * hears a voice, opens the "Unit 1 Hello!" lesson, records on the page once its first sentence
 * shows, and reads back the first row of course list 311. The tests then check the score shown,
 * the saved row and file, the retry prompt after silence, and that the score list survives a
 * rotation.
 */
package com.nordaza.code.activity.study;

import android.app.Activity;
import android.widget.TextView;

import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.BookDB.NewCourseModel;
import com.nordaza.xbz1l.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J26: saying a sentence of a point-read page and getting its score. */
@RunWith(RobolectricTestRunner.class)
public class PointReadActivityTest extends StudyTestBase {

    /**
     * The voiced flag goes to microphoneHears before the lesson opens, so it is already set when
     * recordOnPage runs; the saved row is read back through the model rather than from the screen.
     */
    private NewCourseModel recordSentence(boolean voiced) {
        microphoneHears(voiced);
        Activity page = openLesson("Unit 1 Hello!", "Part A Let's talk");
        waitForText("Hello! I'm Sarah.");
        recordOnPage(page);
        return NewCourseModel.getCouseList(311).get(0);
    }

    @Test
    public void j26_recordingWithVoiceScoresAndIsSaved() {
        NewCourseModel saved = recordSentence(true);
        assertEquals("100分", ((TextView) host.current.findViewById(R.id.readpoint_display_score)).getText().toString());
        assertEquals(3101, saved.curriculumId);
        assertEquals(100, saved.score);
        assertEquals(1, saved.record);
        assertEquals(1, saved.needUpdate);
        assertEquals("3/7/31/311/3101.wav", saved.recordmp3);
        // The recording path is relative to the home folder; a .wav longer than 44 bytes (the size
        // of a plain WAV header) holds at least some samples.
        assertTrue(new File(KutingshuoLibrary.getInstance().getHomeDir() + saved.recordmp3).length() > 44);
    }

    @Test
    public void silentRecordingScoresZeroAndAsksToSayItAgain() {
        NewCourseModel saved = recordSentence(false);
        // Silence still counts as a recording (record is 1) but scores 0.
        assertEquals(0, saved.score);
        assertEquals(1, saved.record);
        waitForText("得分有点低，再读一遍吧");
    }

    @Test
    public void theScoredSentencesStayWhenTheDeviceTurns() {
        recordSentence(true);
        host.current.findViewById(R.id.pointread_item_titlebar_rightscore_img).performClick();
        // Tapping the title bar's score image must start PointReadSentenceActivity; follow starts
        // it and makes it current.
        assertEquals(PointReadSentenceActivity.class, follow().getClass());
        waitForText("100");
        // turn recreates the current activity, so the score must be rebuilt after the recreation,
        // not only kept from before.
        host.turn();
        waitForText("100");
    }
}
