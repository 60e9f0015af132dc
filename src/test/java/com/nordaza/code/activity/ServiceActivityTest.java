/*
 * Exercises the me page against the test server. It covers the user and class state shown after
 * user/getuserinfo, the pages the rows open, deleting downloaded books, the debug panel that
 * redirects later requests, and the new-version download. Each test signs in student 7 through
 * MeTests and starts a fresh AppHost; when a class state is needed, the server's user record is
 * changed before the page opens. Navigation goes through the host: a click starts a screen, follow
 * returns it, and back or leave returns to the screen below. The debug panel test starts a second
 * server, which the after step stops, and resets the application id setting the panel changed.
 */
package com.nordaza.code.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.nordaza.code.activity.service.ActivationCodeWebActivity;
import com.nordaza.code.activity.service.HelpActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.DebugPanelActivity;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.net.WebViewPage;
import com.nordaza.stubserver.ApiServer;
import com.nordaza.stubserver.Downloads;
import com.nordaza.xbz1l.R;

import com.nordaza.code.AppHost;
import com.nordaza.code.util.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The me page: user info and class state (J14), its pages (J20), debug panel (J21), new version (J22). */
@RunWith(RobolectricTestRunner.class)
public class ServiceActivityTest {
    private AppHost host;
    private ApiServer other;

    @Before
    public void signIn() {
        MeTests.signInStudent();
        host = new AppHost();
    }

    @After
    public void close() {
        host.close();
        // Only the debug panel test sets other, so only then is a second server stopped and the id
        // reset.
        if (other != null) {
            other.stop();
            // the panel's id is a static setting that would outlive this test's process
            ServerConfig.setApplicationId("");
        }
    }

    @Test
    public void j14_mePageShowsTheSchoolAndTheConfirmedClass() {
        // "20210103" is a confirmed class password. placeInClass also sets school 501, year 2021
        // and class 3, so the page shows the school name with a "...年级(3)班" line after it.
        MeTests.placeInClass(host, "20210103");
        MeTests.openMePage(host);
        assertTrue("no class state shown: " + host.texts(), MeTests.waitForTexts(host, "已认证"));
        List<String> texts = host.texts();
        assertTrue(texts.toString(), texts.contains("student01"));
        assertTrue(texts.toString(), texts.contains("玄武实验小学"));
        // Only the end of the class line is checked, not the grade number before it.
        assertTrue(texts.toString(), texts.get(texts.indexOf("玄武实验小学") + 1).endsWith("年级(3)班"));
        assertEquals("7", host.server.lastCall("user/getuserinfo").get("id"));
        // The page stores the class state per user under "7is_join_class": 2 for a confirmed
        // class, 1 for a class chosen without its password, 0 for none, as the next test shows.
        assertEquals(2, (int) PreferencesUtil.getPreferences("7is_join_class", -1));
    }

    @Test
    public void classStateFollowsWhatTheServerKnows() {
        MeTests.openMePage(host);
        assertTrue("no class: " + host.texts(), MeTests.waitForTexts(host, "未选择"));
        assertEquals(0, (int) PreferencesUtil.getPreferences("7is_join_class", -1));

        // A class id of "0" is a class picked but not confirmed; the page is opened again so it
        // reads the server anew.
        MeTests.placeInClass(host, "0");
        MeTests.openMePage(host);
        assertTrue("class picked without its password: " + host.texts(), MeTests.waitForTexts(host, "未认证"));
        assertEquals(1, (int) PreferencesUtil.getPreferences("7is_join_class", -1));
    }

    private Activity openRow(Activity page, int row) {
        page.findViewById(row).performClick();
        // follow waits up to five seconds for the screen the click started and returns it.
        return host.follow(5000);
    }

    private static String loadedUrl(Activity activity, int webView) {
        // The URL comes from Robolectric's WebView shadow, which records loads without fetching
        // anything.
        return shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl();
    }

    /** The user leaves the screen with the back key. */
    private void leave(Activity screen) {
        // The screen handles the back key itself; host.back then moves the host's current screen
        // back to the one below.
        screen.onBackPressed();
        host.back();
    }

    @Test
    public void j20_activationHelpAndAboutPagesOpenTheirAddresses() {
        Activity page = MeTests.openMePage(host);
        Activity screen = openRow(page, R.id.service_activation_code);
        assertTrue(screen instanceof ActivationCodeWebActivity);
        // The address carries type 1, the user id 7 and an empty applicationId.
        assertEquals("http://s.service.example/site/active?type=1&userId=7&applicationId=",
                loadedUrl(screen, R.id.activation_code_webview));
        screen.findViewById(R.id.activation_code_close_layout).performClick();
        // The activation screen closes through its own close control, so no back key is sent
        // before host.back.
        host.back();

        screen = openRow(page, R.id.service_about_layout);
        // The about page loads WebViewPage entry 0; the help question page further down loads
        // entry 2.
        assertEquals(WebViewPage.getInstance().getWebUrl(0), loadedUrl(screen, R.id.wb_act_web));
        leave(screen);

        Activity help = openRow(page, R.id.service_help_center_layout);
        assertTrue(help instanceof HelpActivity);
        screen = openRow(help, R.id.user_service_help_question_layout);
        assertEquals(WebViewPage.getInstance().getWebUrl(2), loadedUrl(screen, R.id.wb_act_web));
        leave(screen);

        help.findViewById(R.id.user_service_help_call_layout).performClick();
        // True only if the tap asked for a permission; the call dialog appears once it is granted.
        assertTrue("the call permission is asked for", host.grantRequestedPermissions());
        assertEquals("呼叫客服电话 400-123-4567", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_msgtitle_text)).getText().toString());
        MeTests.clickInDialog(R.id.dialog_ok_bt);
        // The call intent dials the number's digits without the dashes shown in the dialog.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4001234567", call.getDataString());
    }

    @Test
    public void j20_deleteDownloadedBooks() throws Exception {
        // The empty file sits where a downloaded book lives under the library home. The test
        // passes once it is gone and the home directory still exists as a directory.
        final File book = new File(KutingshuoLibrary.getInstance().getHomeDir(), "book/12/map.xml");
        book.getParentFile().mkdirs();
        new FileOutputStream(book).close();
        Activity page = MeTests.openMePage(host);
        page.findViewById(R.id.service_clean_resource_layout).performClick();
        MeTests.clickInDialog(R.id.dialog_ok_bt);
        assertTrue(host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return !book.exists();
            }
        }, 5000));
        assertTrue(host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return new File(KutingshuoLibrary.getInstance().getHomeDir()).isDirectory();
            }
        }, 5000));
    }

    @Test
    public void j21_debugPanelPointsLaterRequestsAtAnotherServerAndApplication() {
        Activity page = MeTests.openMePage(host);
        // The debug row is found by its shown text; tap returns false when no such text is
        // visible.
        assertTrue("a debug build shows the debug row", MeTests.tap(page, "测试模式"));
        Activity panel = host.follow(5000);
        assertTrue(panel instanceof DebugPanelActivity);
        // The second server starts after the panel opens. Its API address and application id 4096
        // are typed in and saved with btn_def.
        other = ApiServer.start();
        MeTests.type(panel, R.id.txt_api_url, other.apiUrl());
        MeTests.type(panel, R.id.txt_application_id, "4096");
        panel.findViewById(R.id.btn_def).performClick();
        leave(panel);
        // Back on the me page, user info is fetched again, and that request must reach the second
        // server with id 7 and application id 4096.
        assertTrue(host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return other.lastCall("user/getuserinfo") != null;
            }
        }, 5000));
        assertEquals("4096", other.lastCall("user/getuserinfo").get("applicationId"));
        assertEquals("7", other.lastCall("user/getuserinfo").get("id"));
    }

    @Test
    public void j22_checkForANewVersionAndDownloadIt() throws Exception {
        Activity page = MeTests.openMePage(host);
        page.findViewById(R.id.service_version_layout).performClick();
        assertTrue(host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing();
            }
        }, 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("【v2.0】新版上线", ((TextView) dialog.findViewById(R.id.auto_hint_tv)).getText().toString());
        // A hidden "later" option means the server offers this update as one that cannot be put
        // off.
        assertEquals("a version that may not be put off", View.GONE,
                dialog.findViewById(R.id.auto_update_later_tv).getVisibility());
        MeTests.clickInDialog(R.id.auto_update_tv);

        // A one-element array lets the anonymous condition hand out the intent.
        // getNextStartedActivity removes each intent it returns, so the first one found is kept
        // here.
        final Intent[] install = new Intent[1];
        assertTrue("the installer is not opened", host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return install[0] != null;
            }
        }, 10000));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The installer gets update.apk in the library home; canonical paths make the comparison
        // ignore relative parts and links.
        File apk = new File(install[0].getData().getPath());
        assertEquals(new File(KutingshuoLibrary.getInstance().getHomeDir(), "update.apk").getCanonicalPath(),
                apk.getCanonicalPath());
        // The saved file must hold exactly the bytes the test server serves for me/update.apk.
        assertArrayEquals(Downloads.serve("me/update.apk"), Files.readAllBytes(apk.toPath()));
        NotificationManager notices = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("the download notification", "已下载 100%", shadowOf(notices).getAllNotifications().get(0)
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Opening the page again over the old one makes it show the new-version mark.
        page = MeTests.openMePage(host, page);
        assertEquals("a later visit to the me page marks the new version", View.VISIBLE,
                page.findViewById(R.id.service_about_version_new).getVisibility());
    }
}
