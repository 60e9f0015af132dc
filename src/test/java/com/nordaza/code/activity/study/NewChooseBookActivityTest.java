/*
 * Starts the study tab, taps "change book", chooses a book from the list and waits for the choose
 * screen to finish. The choice must reach the server as book "4" and be saved locally with its id
 * and name. It then runs the background commands that were started, expecting type 999, and waits
 * until the units of book "4" are stored, the first being "Unit 1 Colours".
 */
package com.nordaza.code.activity.study;

import android.app.Activity;
import android.content.Intent;

import com.nordaza.code.AppHost;
import com.nordaza.code.activity.StudyActivity;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.BookDB.NetUnitModel;
import com.nordaza.xbz1l.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J24: choosing a textbook from the study tab. */
@RunWith(RobolectricTestRunner.class)
public class NewChooseBookActivityTest extends StudyTestBase {

    @Test
    public void j24_chooseAnotherTextbookSavesItAndItsUnits() {
        Activity study = host.start(new Intent(RuntimeEnvironment.getApplication(), StudyActivity.class));
        study.findViewById(R.id.study_change_book_tv).performClick();
        final Activity choose = follow();
        waitForText("新标准英语 三年级下册");
        clickRow(R.id.choose_book_right_item, "新标准英语 三年级下册");
        // The choose screen finishing within 5 s is the sign that the choice was accepted.
        assertTrue(host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return choose.isFinishing();
            }
        }, 5000));
        assertEquals("4", host.server.lastCall("book/bookmodify").get("bookId"));
        assertEquals(4, NetBookModel.getBookId());
        assertEquals("新标准英语 三年级下册", NetBookModel.getBookName());

        assertTrue(runStartedCommands().contains(999));
        // The unit list is filled by the command just run, so the wait allows for it to arrive; a
        // null list counts the same as an empty one.
        assertTrue(host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                List<NetUnitModel> units = NetUnitModel.getAllList("4");
                return units != null && !units.isEmpty();
            }
        }, 5000));
        assertEquals("Unit 1 Colours", NetUnitModel.getAllList("4").get(0).name);
        // The unit-list request is expected with "7" as its `id` parameter.
        assertEquals("7", host.server.lastCall("book/unitlist").get("id"));
    }
}
