package com.nordaza.code.activity.user;

import android.webkit.WebView;

import com.nordaza.code.AppHost;
import com.nordaza.code.activity.study.NewChooseBookActivity;
import com.nordaza.xbz1l.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8: the teacher portal after a teacher login: its page, its share, and "close" to the student side. */
@RunWith(RobolectricTestRunner.class)
public class TeacherLoginWebActivityTest {
    private final AccountSteps steps = new AccountSteps();

    @After
    public void close() {
        steps.host.close();
    }

    @Test
    public void j8_teacherPortalSharesAndOpensStudentSide() {
        steps.openLogin();
        steps.tap(R.id.teacher_load_ll);
        steps.logIn("teacher01", "123456");
        // The host does not follow the Intent, so the test starts the portal.
        steps.host.start(steps.next());
        WebView page = (WebView) steps.host.current.findViewById(R.id.teacher_login_webview);
        // the page is on the teacher site (a fixed host): the URL it is asked to load is checked
        assertEquals("http://teacher.school.example/site/mimproveinfo?type=1&name=teacher01&pwd=123456",
                shadowOf(page).getLastLoadedUrl());
        // The portal asks the server for share data with type "4".
        assertEquals("4", steps.host.server.lastCall("share/shareinfo").get("type"));
        // sharing offers the platforms once the share data has come
        assertTrue(steps.host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // Tapping inside the condition repeats the tap on every poll, so the test keeps
                // tapping until the share data has come and the dialog appears.
                steps.tap(R.id.teacher_login_share_layout_rl);
                return ShadowAlertDialog.getLatestAlertDialog() != null
                        && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                        && "分享到".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            }
        }, 10000));
        // Dismissed so the share dialog does not stay over the screen when the close button is
        // tapped.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        steps.tap(R.id.teacher_login_close_layout);
        assertTrue(steps.dialogTexts().contains("是否进入学生端"));
        steps.tapInDialog(R.id.dialog_ok_bt);
        assertEquals(NewChooseBookActivity.class.getName(), steps.nextScreen());
        // "8" is teacher01's user id, so the student side loads books for the same account.
        assertEquals("8", steps.host.server.lastCall("book/bookinfoget").get("id"));
    }
}
