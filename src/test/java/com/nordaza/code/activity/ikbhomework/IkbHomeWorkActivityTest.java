/*
 * Robolectric test that opens the ikb homework home and then the older homework list using
 * HomeworkTestBase helpers. In each it taps a homework row and checks that the tap starts
 * HomeWorkActivity for that homework's task id.
 */
package com.nordaza.code.activity.ikbhomework;

import android.content.Intent;

import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.code.activity.homework.HomeWorkListAcitvity;
import com.nordaza.code.activity.homework.HomeworkTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The ikb homework home and the older homework list, which nothing in the app starts. */
@RunWith(RobolectricTestRunner.class)
public class IkbHomeWorkActivityTest extends HomeworkTestBase {

    /**
     * Waits up to 5000 ms for the next started intent, then checks both its target class and its
     * "homework_task_id" extra, so a row that opens the wrong screen or the wrong task fails here.
     */
    private void opens(String taskId) {
        Intent opened = host.nextStarted(5000);
        assertEquals(HomeWorkActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(taskId, opened.getStringExtra("homework_task_id"));
    }

    @Test
    public void j43_ikbHomeAndTheOlderListOpenTheirHomework() {
        textbookChosen("3");
        inClass();
        host.start(intent(IkbHomeWorkActivity.class));
        waitForText("Unit 1 Hello");
        // This edition hides the unit not bought without a pay row.
        assertFalse(host.texts().toString().contains("Unit 2 My school"));
        tap("老师作业");
        tap("Unit 1 homework");
        opens("101");

        host.start(intent(HomeWorkListAcitvity.class));
        // The month heading appears once the list has loaded, so the tap below has a row to find.
        waitForText("10月");
        tap("Unit 2 homework");
        opens("102");
    }
}
