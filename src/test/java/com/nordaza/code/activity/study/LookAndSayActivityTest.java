/*
 * Runs the follow-read flow: with a microphone that hears a voice, it opens the follow-read
 * module, downloads unit 1, opens its first lesson and says two sentences. It then leaves for the
 * point-read list, checks what was saved for each sentence, runs the background commands that were
 * started, and opens the same lesson's summary to check the score and count shown there. `say`
 * drives one sentence and waits on the screen's own state; the other helpers come from
 * `StudyTestBase`.
 */
package com.nordaza.code.activity.study;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nordaza.code.AppHost;
import com.nordaza.code.model.BookDB.NewCourseModel;
import com.nordaza.code.model.BookDB.UserMessageModel;
import com.nordaza.xbz1l.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J27: follow-reading a lesson sentence by sentence, then its summary. */
@RunWith(RobolectricTestRunner.class)
public class LookAndSayActivityTest extends StudyTestBase {

    /** Selects sentence index of the follow-read list, taps "say" and waits for its score. */
    private void say(final BaseSayActivity screen, final int index) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.study_lookandsay__list);
        // The adapter position is also the index into `getCurrentSentences()`, which the wait
        // below reads.
        View row = list.findViewHolderForAdapterPosition(index).itemView;
        row.findViewById(R.id.sentence_item).performClick();
        host.idle();
        // The row is looked up again after the list settles, so the second tap goes to the view
        // now bound at that position.
        row = list.findViewHolderForAdapterPosition(index).itemView;
        row.findViewById(R.id.ll_say).performClick();
        assertTrue(host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // Scoring is done when the sentence is marked recorded and the book type is back
                // at -1, the value `close` also restores; 15 s allows for recording and scoring.
                return screen.getCurrentSentences().get(index).newCourseModel.record == 1 && screen.getBookType() == -1;
            }
        }, 15000));
    }

    @Test
    public void j27_followReadLessonThenSeeItsSummary() {
        microphoneHears(true);
        openModule("课文跟读");
        downloadUnit(R.id.unit_text_item, "Unit 1 Hello!", "Part A Let's talk");
        clickRow(R.id.unit_sub_textitem, "Part A Let's talk");
        BaseSayActivity followRead = (BaseSayActivity) follow();
        waitForText("Goodbye, Mike.");
        // Opening the lesson alone has already stored one "textword" record for user 7 and the ids
        // 31 and 311.
        assertEquals(1, UserMessageModel.getAllList("7", 31, 311, "textword").size());
        say(followRead, 0);
        say(followRead, 1);

        // back to the point-read list: leaving the follow-read screen saves both sentences
        host.start(new Intent(RuntimeEnvironment.getApplication(), PointReadUnitActivity.class));
        for (NewCourseModel saved : NewCourseModel.getCouseList(311)) {
            assertEquals(100, saved.score);
            // Each of the two sentences said is expected with score 100, `isread` 0 and
            // `needUpdate` 1.
            assertEquals(0, saved.isread);
            assertEquals(1, saved.needUpdate);
        }
        // The size is checked after the loop, so an empty list cannot pass the loop unnoticed.
        assertEquals(2, NewCourseModel.getCouseList(311).size());
        // Runs the `ServiceKTS` commands the screens started; the test expects command type 1000
        // among them.
        assertTrue(runStartedCommands().contains(1000));

        host.settle();
        clickRow(R.id.unit_readpoint_item, "Unit 1 Hello!");
        clickRow(R.id.unit_readpoint_subitem, "Part A Let's talk");
        Activity page = follow();
        page.findViewById(R.id.pointread_item_titlebar_rightscore_img).performClick();
        Activity summary = follow();
        assertEquals("100", ((TextView) summary.findViewById(R.id.pointread_unit_course_score)).getText().toString());
        assertEquals("1", ((TextView) summary.findViewById(R.id.pointread_unit_course_saynum)).getText().toString());
        // The summary shows a score of "100" and a say count of "1", and the stored "pointread"
        // record for the lesson has an average of 100.
        assertEquals(100, UserMessageModel.getAllList("7", 31, 311, "pointread").get(0).avescore);
    }
}
