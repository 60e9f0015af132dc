/*
 * Checks the study reports tab against a test server whose stored work feeds book/getreport. It
 * covers the rows the tab lists and their order, score truncation and colour bands, the teacher
 * case that sends no request, and when the tab asks for the report again. Each test starts from a
 * signed-in student with a book and a fresh AppHost. Tests that seed work first empty the server's
 * reportLogs array, then add rows to that same array, so the server reads them when a request
 * arrives. Some tests drive ReportActivity through an ActivityController to pause, resume or
 * recreate it, and set host.current so the host's text and wait helpers read that screen.
 */
package com.nordaza.code.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordaza.code.AppHost;
import com.nordaza.code.CActivityGroup;
import com.nordaza.code.CActivityGroupTest;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.stubserver.ApiServer;
import com.nordaza.xbz1l.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J12, the study reports tab: book/getreport computed from the work the server stored. */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {
    /**
     * The hint a student sees when the server returns no work; the teacher test expects a
     * different text in the same view.
     */
    private static final String STUDENT_MESSAGE = "听或读完整活动内容（如Listen, point and say.）才有报告哦";
    private AppHost host;

    @Before
    public void start() {
        CActivityGroupTest.studentWithBook();
        host = new AppHost();
    }

    @After
    public void close() {
        host.close();
    }

    /**
     * A 2000dp-tall screen lets the list lay out all its rows at once, so host.texts can see every
     * expected entry.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void j12_reportsTabShowsTheStudentsWork() {
        Activity group = host.start(new Intent(RuntimeEnvironment.getApplication(), CActivityGroup.class));
        group.findViewById(R.id.group_bar_report_layout).performClick();
        // The bar click only switches tabs; startTab returns the activity the group started for
        // it, and its class shows the bar led to ReportActivity.
        assertEquals(ReportActivity.class, host.startTab(group).getClass());
        waitForText("课本");

        ApiServer.Call call = host.server.lastCall("book/getreport");
        // The request carries the signed-in student's id and md.
        assertEquals("7", call.get("id"));
        assertEquals("md7", call.get("md"));
        List<String> texts = host.texts();
        // The expected list starts at the first "课本" heading, so texts from views above the list
        // are left out. It pins the section order (textbook, teacher assignment, picture book,
        // training) and each row's fields as the server's seed produces them.
        assertEquals(Arrays.asList(
                "课本", "03-15", CActivityGroupTest.BOOK_NAME,
                "Unit 1 Hello!", "P2", "听3次  说1次", "86",
                "Unit 2 Point to the door", "P8", "听2次  说0次", "-",
                "Unit 1 Hello!", "王老师: 读得很清楚",
                "老师布置", "03月12日", "Module 1 作业", "共5题", "王老师03月12日布置", "60%",
                "绘本", "03月10日", "绘本", "The Big Cat", "听2次  说1次", "45",
                "小学英语进阶训练", "03月08日", "Unit 1 练习", "Unit 1 Hello!", "共10题", "75"),
                texts.subList(texts.indexOf("课本"), texts.size()));
    }

    @Test
    public void scoresAreTruncatedAndColouredByBand() {
        JsonArray logs = reportLogs();
        // Rows A to D sit at and just below each band edge, 60 and 80.
        logs.add(textbookRow("A", "1", "59.9"));
        logs.add(textbookRow("B", "1", "60"));
        logs.add(textbookRow("C", "1", "79.9"));
        logs.add(textbookRow("D", "1", "80"));
        logs.add(textbookRow("E", "0", "0"));
        openReports();
        waitForText("课本");

        // Scores lose their fraction rather than being rounded. 59.9 shows as "59" and stays in
        // the lowest band, 79.9 shows as "79" in yellow, and 80 is blue. Row E, recorded zero
        // times, shows "-" in black, like the seed's Unit 2 row.
        assertEquals(R.color.choosebox_bg, colourOf("59"));
        assertEquals(R.color.score_yellow, colourOf("60"));
        assertEquals(R.color.score_yellow, colourOf("79"));
        assertEquals(R.color.score_blue, colourOf("80"));
        assertEquals(R.color.black, colourOf("-"));
    }

    @Test
    public void teacherSeesTheTeacherMessageAndNoReportIsAsked() {
        // USER_LOGIN 2 marks the signed-in user as a teacher, where a student has 1.
        PreferencesUtil.putPreferences("USER_LOGIN", 2);
        Activity report = openReports();

        assertEquals("教师用户暂时没有听说报告哦", ((TextView) report.findViewById(R.id.report_noscore_msg_tv)).getText().toString());
        assertEquals(View.VISIBLE, report.findViewById(R.id.report_noscore_layout).getVisibility());
        // waitFor gives false when its condition never holds within the time. So one second
        // without a book/getreport call on the server counts as no request made.
        assertFalse(host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return host.server.lastCall("book/getreport") != null;
            }
        }, 1000));
    }

    @Test
    public void emptyReportUntilTheTabLoadsAgainAfterABookChange() {
        // Emptying the stored work before the screen starts makes the first reply empty.
        JsonArray logs = reportLogs();
        ActivityController<ReportActivity> controller = Robolectric.buildActivity(ReportActivity.class, reportsIntent()).setup();
        Activity report = host.current = controller.get();
        // The first request must arrive before the empty state is checked; settle then lets its
        // reply show.
        assertTrue(host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return reportCalls() == 1;
            }
        }, 5000));
        settle();
        assertEquals(STUDENT_MESSAGE, ((TextView) report.findViewById(R.id.report_noscore_msg_tv)).getText().toString());
        assertEquals(View.VISIBLE, report.findViewById(R.id.report_noscore_layout).getVisibility());
        assertEquals(View.GONE, report.findViewById(R.id.report_listview).getVisibility());

        // work stored since (another area's upload) shows only when the tab loads again: after a book change
        logs.add(textbookRow("New Lesson", "2", "90"));
        // A pause and resume alone does not ask again: the count stays at one although the server
        // now holds a row.
        controller.pause().resume();
        settle();
        assertEquals(1, reportCalls());
        // Changing user 7's stored book from 3 to 4 makes the next resume ask again, so the new
        // row appears.
        PreferencesUtil.putPreferences("USER_CHOOSE_BOOK7", "4");
        controller.pause().resume();
        waitForText("New Lesson");
        assertEquals(View.GONE, report.findViewById(R.id.report_noscore_layout).getVisibility());
    }

    @Test
    public void reportsShowAgainWhenTheScreenIsRecreatedForTheSameBook() {
        ActivityController<ReportActivity> controller = Robolectric.buildActivity(ReportActivity.class, reportsIntent()).setup();
        host.current = controller.get();
        waitForText("课本");

        // the system recreates the tab (the device turned): the new screen asks for the report again
        host.current = controller.recreate().get();
        waitForText("课本");
        assertEquals(2, reportCalls());
        assertEquals(View.GONE, host.current.findViewById(R.id.report_noscore_layout).getVisibility());
    }

    /** Lets a reply that may come arrive and show. */
    private void settle() {
        // A condition that never holds keeps waitFor going for its whole 500 ms.
        host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return false;
            }
        }, 500);
    }

    /**
     * Counts every book/getreport request the server has logged, so repeats across pause, resume
     * and recreate all add up.
     */
    private int reportCalls() {
        int count = 0;
        for (ApiServer.Call call : host.server.calls()) {
            if (call.path.equals("book/getreport")) {
                count++;
            }
        }
        return count;
    }

    /** The reports tab as the main screen starts it. */
    private static Intent reportsIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)
                .putExtra(CActivityGroup.ACTIVITY_TAG, true).putExtra(CActivityGroup.OPEN_SERVICE_KEY, true);
    }

    private Activity openReports() {
        return host.start(reportsIntent());
    }

    /** The server's stored work, emptied. */
    private JsonArray reportLogs() {
        // Removing in place, rather than swapping in a new array, keeps the very array object held
        // in the server's state, so rows added later reach the server.
        JsonArray logs = host.server.state.getAsJsonObject("main").getAsJsonArray("reportLogs");
        while (logs.size() > 0) {
            logs.remove(0);
        }
        return logs;
    }

    private static JsonObject textbookRow(String course, String record, String score) {
        // The time is the current time in seconds. Gson's lenient parsing accepts the unquoted
        // keys and single-quoted values.
        return JsonParser.parseString("{memberId: '7', type: '1', report: 'Book', time: " + System.currentTimeMillis() / 1000
                + ", row: {coursename: '" + course + "', coursepage: '1', listen: '1', record: '" + record
                + "', score: '" + score + "'}}").getAsJsonObject();
    }

    private int colourOf(String text) {
        TextView found = find(host.current.getWindow().getDecorView(), text);
        int colour = found.getCurrentTextColor();
        // Maps the text colour back to the first of these resources with an equal colour value, or
        // 0 when none match.
        for (int id : new int[] {R.color.choosebox_bg, R.color.score_yellow, R.color.score_blue, R.color.black}) {
            if (host.current.getResources().getColor(id) == colour) {
                return id;
            }
        }
        return 0;
    }

    /**
     * Unlike MeTests.find, this also searches hidden views and compares the text as a String with
     * equals.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void waitForText(final String text) {
        // The awaited text is the failure message, so a failed wait names what never appeared.
        assertTrue(text, host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return host.texts().contains(text);
            }
        }, 10000));
    }
}
