/*
 * Covers point-read: downloading a unit and hearing a sentence, a locked unit of an unbought book
 * opening payment after a real login, and a download that fails because the unit's files are
 * missing. Each test drives real screens through `host` and the `StudyTestBase` helpers, and
 * checks the requests and state kept by `host.server`, the files written under the library's home
 * directory, and the rows saved locally.
 */
package com.nordaza.code.activity.study;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.nordaza.code.AppHost;
import com.nordaza.code.activity.pay.PayActivity;
import com.nordaza.code.activity.user.LoginActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.BookDB.NewCourseModel;
import com.nordaza.xbz1l.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J25: point-read, from the unit list through the download to hearing a sentence. */
@RunWith(RobolectricTestRunner.class)
public class PointReadUnitActivityTest extends StudyTestBase {

    @Test
    public void j25_downloadUnitOpenLessonAndHearSentence() {
        openModule("课本点读");
        downloadUnit(R.id.unit_readpoint_item, "Unit 1 Hello!", "Part A Let's talk");
        // The server counts downloads per student; for student "7" the count under key "1" must
        // now be 1.
        assertEquals(1, host.server.state.getAsJsonObject("study").getAsJsonObject("counts").getAsJsonObject("7").get("1").getAsInt());
        assertEquals("31", host.server.lastCall("book/download").get("unitId"));
        // The downloaded unit is unpacked under the home directory, and its `map.xml` must exist.
        assertTrue(new File(KutingshuoLibrary.getInstance().getHomeDir() + "curriculum__book_3_unit_31/map.xml").exists());

        clickRow(R.id.unit_readpoint_subitem, "Part A Let's talk");
        final Activity page = follow();
        waitForText("Hello! I'm Sarah.");
        page.findViewById(R.id.readpoint_audio_play_bt).performClick();
        // Sentence audio lasts 1000 ms in these tests, so idling the main looper for 2 s lets
        // playback end before the listen flag is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // The empty check guards `get(0)`, since no row exists until the sentence has been
                // heard.
                NewCourseModel saved = NewCourseModel.getCouseList(311).isEmpty() ? null : NewCourseModel.getCouseList(311).get(0);
                return saved != null && saved.listen == 1;
            }
        }, 5000));
    }

    @Test
    public void lockedUnitOfUnboughtBookOpensPaymentAfterALogin() {
        host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // The service agreement dialog shown on the login screen is accepted before the
        // credentials are typed.
        ShadowDialog.getLatestDialog().findViewById(R.id.show_service_agreement_agree_tv).performClick();
        ((EditText) host.current.findViewById(R.id.user_login_id_edit)).setText("student01");
        ((EditText) host.current.findViewById(R.id.user_login_pass_edit)).setText("123456");
        host.current.findViewById(R.id.user_login_bt).performClick();
        // The screen the login opens, within 10 s, is installed as the tab host so that `host.tap`
        // can reach the point-read module.
        host.startTab(host.follow(10000));
        host.tap("课本点读");
        follow();
        waitForText("Unit 2 Point to the door");
        clickRow(R.id.unit_readpoint_item, "Unit 2 Point to the door");
        Intent pay = host.nextStarted(5000);
        // The chosen book has `has_buy` "0", so tapping unit 2 starts payment for book "3" instead
        // of a download.
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("3", pay.getStringExtra("pay_book_id"));
        // No download request may be sent for the locked unit.
        assertNull(host.server.lastCall("book/download"));
    }

    @Test
    public void unitWhoseFilesAreMissingSaysTheDownloadFailed() {
        // The first unit's folder is pointed at a path with no files, so the download the dialog
        // confirms fails.
        host.server.state.getAsJsonObject("study").getAsJsonArray("units").get(0).getAsJsonObject()
                .addProperty("folder", "study/missing");
        host.start(new Intent(RuntimeEnvironment.getApplication(), PointReadUnitActivity.class));
        waitForText("Unit 1 Hello!");
        clickRow(R.id.unit_readpoint_item, "Unit 1 Hello!");
        confirmDialog("下载");
        waitForDialogText("下载失败!\n请检查网络或稍候重试!");
        // After the failure, the unit's lessons must not appear.
        assertFalse(host.texts().contains("Part A Let's talk"));
    }
}
