/*
 * Tests the tabbed main screen under Robolectric through AppHost. Before each test, a logged-in
 * student with a chosen book is written to preferences and a fresh AppHost is built; after each
 * test, the host is closed. One test goes from the launcher through the splash into the group,
 * then checks the study tab's service, its texts, and the activity each grid entry starts. The
 * others switch tabs by bar clicks and page broadcasts, and check that one back press only shows a
 * toast. The tab shown is read from the TabHost's current tab-spec Intent.
 */
package com.nordaza.code;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TabHost;

import com.nordaza.code.activity.ReportActivity;
import com.nordaza.code.activity.ServiceActivity;
import com.nordaza.code.activity.StudyActivity;
import com.nordaza.code.activity.music.DetailActivity;
import com.nordaza.code.activity.newhomework.NewHomeWorkActivity;
import com.nordaza.code.activity.newread.BaseNewReadActivity;
import com.nordaza.code.activity.practice.PracticeUnitActivity;
import com.nordaza.code.activity.read.ReadActivity;
import com.nordaza.code.activity.study.NewChooseBookActivity;
import com.nordaza.code.activity.study.PointReadUnitActivity;
import com.nordaza.code.activity.study.TextReadUnitActivity;
import com.nordaza.code.activity.touchread.TouchReadActivity;
import com.nordaza.code.activity.video.VideoUnitActivity;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.service.ServiceKTS;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.xbz1l.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11, the main screen: its tabs, its page broadcasts, and the study tab's module entries. */
@RunWith(RobolectricTestRunner.class)
public class CActivityGroupTest {
    /**
     * Expected among the study tab's texts, so it must match the name stored under
     * USER_CHOOSE_BOOK_NAME7 below.
     */
    public static final String BOOK_NAME = "新标准英语 三年级上册";
    private AppHost host;

    /** Student 7 of the seed, logged in as a login leaves it, with book 3 chosen. */
    public static void studentWithBook() {
        PreferencesUtil.putPreferences("IS_FIRST_LOAD", false);
        UserMsgModel user = new UserMsgModel();
        user.id = "7";
        user.name = "student01";
        user.mobile = "13800000000";
        user.nickname = "Li Lei";
        user.uid = "u7";
        user.md = "md7";
        user.putUserMsg();
        // The book keys end in the user id, 7, as set on user.id; the book id "3" is the id later
        // checked on the touch-read Intent.
        PreferencesUtil.putPreferences("USER_LOGIN", 1);
        PreferencesUtil.putPreferences("USER_CHOOSE_BOOK7", "3");
        PreferencesUtil.putPreferences("USER_CHOOSE_BOOK_NAME7", BOOK_NAME);
    }

    @Before
    public void start() {
        // Preferences are written before the host exists, so the app already sees this student
        // when the host launches it.
        studentWithBook();
        host = new AppHost();
    }

    @After
    public void close() {
        // Ends the open activities and the server, and clears the singletons again for the next
        // test.
        host.close();
    }

    @Test
    public void j11_launcherOpensMainScreenWhoseStudyTabStartsEachModule() {
        host.launch();
        // follow waits up to ten seconds for the splash to start the next activity, granting
        // permission requests meanwhile.
        Activity group = host.follow(10000);
        assertEquals(CActivityGroup.class, group.getClass());
        Application app = RuntimeEnvironment.getApplication();
        // Draining the started-services queue leaves only what startTab starts, so the next read
        // returns the study tab's own service.
        while (shadowOf(app).getNextStartedService() != null) {
            // the services the start began; the study tab's comes next
        }
        Activity study = host.startTab(group);
        assertEquals(StudyActivity.class, study.getClass());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ServiceKTS.class.getName(), service.getComponent().getClassName());
        // The default 0 means a missing extra fails here too.
        assertEquals(1001, service.getIntExtra(AppConstants.SERVICE_START_TYPE, 0));

        // picture/moduledisplay (asked by the splash) shows the picture books, not the cool-cat ones
        List<String> texts = host.texts();
        assertTrue(texts.toString(), texts.contains(BOOK_NAME) && texts.contains("绘本"));
        assertFalse(texts.contains("酷猫绘本"));

        // Each row holds a grid label and the activity its tap must start, in the adapter's order.
        Object[][] entries = {
                {"课本点读", PointReadUnitActivity.class}, {"课文跟读", TextReadUnitActivity.class},
                {"同步练习", PracticeUnitActivity.class}, {"点读书", TouchReadActivity.class},
                {"微课视频", VideoUnitActivity.class}, {"课文听力", DetailActivity.class},
                {"作业", NewHomeWorkActivity.class}, {"绘本", BaseNewReadActivity.class},
                {"阅读", ReadActivity.class}};
        GridView grid = (GridView) study.findViewById(R.id.study_module_grid);
        assertEquals(entries.length, grid.getAdapter().getCount());
        for (int i = 0; i < entries.length; i++) {
            assertEquals(entries[i][0], grid.getAdapter().getItem(i).toString());
            grid.performItemClick(grid.getChildAt(i), i, i);
            // getNextStartedActivity removes the Intent it returns, so each click must start
            // exactly the one expected activity.
            Intent started = shadowOf(study).getNextStartedActivity();
            assertEquals(((Class<?>) entries[i][1]).getName(), started.getComponent().getClassName());
            // Only entries that carry a book check it; its id must be the "3" stored in
            // preferences.
            if (started.hasExtra("CHOOSE_TOUCHBOOK_SELECT")) {
                assertEquals("3", ((NetBookModel) started.getSerializableExtra("CHOOSE_TOUCHBOOK_SELECT")).getId());
            }
        }
        // Nothing may be left over after the nine clicks; an extra start from any entry fails
        // here.
        assertTrue(shadowOf(study).peekNextStartedActivity() == null);
        assertEquals(11, (int) PreferencesUtil.getPreferences("appid", 0));

        study.findViewById(R.id.study_change_book_tv).performClick();
        // nextStarted polls for up to a second, granting permissions, and reads the study activity
        // because startTab made it current.
        assertEquals(NewChooseBookActivity.class.getName(), host.nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void barButtonsAndPageBroadcastsSwitchTabsAndPageThreeCloses() {
        // Started directly from an Intent, skipping the launcher and splash.
        Activity group = host.start(new Intent(RuntimeEnvironment.getApplication(), CActivityGroup.class));
        TabHost tabHost = (TabHost) group.findViewById(R.id.tabhost);

        group.findViewById(R.id.group_bar_report_layout).performClick();
        assertEquals(ReportActivity.class.getName(), currentTabActivity(tabHost));
        group.findViewById(R.id.group_bar_service_layout).performClick();
        assertEquals(ServiceActivity.class.getName(), currentTabActivity(tabHost));

        sendPage(1);
        assertEquals(ReportActivity.class.getName(), currentTabActivity(tabHost));
        sendPage(0);
        assertEquals(StudyActivity.class.getName(), currentTabActivity(tabHost));
        assertFalse(group.isFinishing());
        // Page 3 does not switch tabs; it finishes the group instead.
        sendPage(3);
        assertTrue(group.isFinishing());
    }

    @Test
    public void oneBackPressOnlyWarnsBeforeLeaving() {
        Activity group = host.start(new Intent(RuntimeEnvironment.getApplication(), CActivityGroup.class));
        // a second press within two seconds would end the process (System.exit)
        group.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // One press only shows the exit toast; the activity keeps running.
        assertEquals(group.getString(R.string.exit_info), ShadowToast.getTextOfLatestToast());
        assertFalse(group.isFinishing());
    }

    private void sendPage(int page) {
        // The action and the extra key use the same string; idle delivers the broadcast to
        // receivers registered on the main looper.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action_change_page").putExtra("action_change_page", page));
        host.idle();
    }

    private static String currentTabActivity(TabHost tabHost) {
        // Reads the class named by the current tab's content Intent, whether or not that activity
        // was started.
        return shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName();
    }
}
