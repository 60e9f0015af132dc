/*
 * Robolectric tests drive the read module through an AppHost whose fake server records each
 * request and keeps server-side state. The AppHost is built and student 7 signed in before each
 * test, and it is closed after. The public static open sets the app id in ServerConfig, opens the
 * module from the study tab and waits for the shelf; ShoppingCartActivityTest reuses it. J48 then
 * downloads the first shelf book, plays one sentence, goes back, and runs the upload service by
 * hand, checking the local lesson record, the upload request and the report kept by the server.
 */
package com.nordaza.code.activity.read;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nordaza.code.AppHost;
import com.nordaza.code.activity.StudyTab;
import com.nordaza.code.activity.read.adapter.FragmentViewPager;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.BookDB.NewCourseModel;
import com.nordaza.code.service.AudioPlayer;
import com.nordaza.code.service.ServiceKTS;
import com.nordaza.code.widget.DialogManager;
import com.nordaza.xbz1l.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J48: the older read module from the study tab: shelf and store, a book downloaded and read. */
@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {
    private AppHost host;

    @Before
    public void student7() {
        host = new AppHost();
        StudyTab.signIn(host, "7");
        // Media length is fixed at 1000 here; J48 later idles the main looper 1500 ms so the
        // played sentence has ended by then.
        AppHost.everyMediaLasts(1000);
    }

    @After
    public void close() {
        host.close();
    }

    /** Opens the read module from the study tab, in an app whose id the debug panel set to appId. */
    public static ReadActivity open(final AppHost host, String appId) {
        // Must run before the module opens, because the app id decides the layout checked by
        // assertStoreShown: 4096 shows the store, 64 does not.
        ServerConfig.getInstance().updateUrlsAndId(null, null, appId);
        ReadActivity activity = (ReadActivity) StudyTab.openModule(host, "阅读");
        final ListView shelf = (ListView) activity.findViewById(R.id.bookself_listview);
        assertTrue("the shelf did not load", host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // True once the list holds at least one book row beyond its header and footer
                // views; open gives up after 10 s.
                return shelf.getChildCount() > shelf.getHeaderViewsCount() + shelf.getFooterViewsCount();
            }
        }, 10000));
        assertTrue(host.texts().contains("The Little Red Hen"));
        return activity;
    }

    /** Shelf and store tabs, the cart and two pages; or the shelf's title alone and one page. */
    private static void assertStoreShown(ReadActivity activity, boolean shown) {
        // The single shelf title is hidden exactly when the shelf/store radio row is shown, and
        // the cart goes INVISIBLE rather than GONE.
        assertEquals(shown ? View.GONE : View.VISIBLE, activity.findViewById(R.id.study_read_list_lay).getVisibility());
        assertEquals(shown ? View.VISIBLE : View.GONE, activity.findViewById(R.id.study_read_radio_lay).getVisibility());
        assertEquals(shown ? View.VISIBLE : View.INVISIBLE, activity.findViewById(R.id.study_read_shopping_cart).getVisibility());
        assertEquals(shown ? 2 : 1, ((FragmentViewPager) activity.findViewById(R.id.study_read_fragment)).getAdapter().getCount());
    }

    /** The stored record of the one sentence listened to in the book's lesson. */
    private static NewCourseModel lessonRecord() {
        // Exactly one record is allowed, so a second listened sentence or a duplicate record fails
        // here; its curriculumId is the sentenceId expected later in the upload row.
        List<NewCourseModel> records = NewCourseModel.getCouseList(10110);
        assertEquals(1, records.size());
        assertEquals(101102, records.get(0).curriculumId);
        return records.get(0);
    }

    @Test
    public void j48_downloadABookFromTheShelfReadItAndUploadTheProgress() {
        ReadActivity activity = open(host, "4096");
        // The debug panel's ids of the older apps show the store and the cart.
        assertStoreShown(activity, true);
        // The shelf request carries the id of the student signed in before the test.
        assertEquals("7", host.server.lastCall("read/bookshelf").get("id"));
        assertTrue(host.texts().contains("已有0人阅读"));

        ListView shelf = (ListView) activity.findViewById(R.id.bookself_listview);
        // Index after the header views is the first book row.
        shelf.getChildAt(shelf.getHeaderViewsCount()).findViewById(R.id.bookself_layout).performClick();
        assertTrue("no download offered", host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return DialogManager.getInstance().dialog != null && DialogManager.getInstance().dialog.isShowing();
            }
        }, 10000));
        DialogManager.getInstance().dialog.findViewById(R.id.dialog_ok_bt).performClick();
        // follow waits up to 10 s for the next activity; a null result means no ReadListenActivity
        // started.
        ReadListenActivity reading = (ReadListenActivity) host.follow(10000);
        assertNotNull("the book did not open", reading);
        assertEquals("201", host.server.lastCall("read/bookdownload").get("bookId"));
        // The saved path combines the app id 4096 and the book id 201 sent in the download
        // request.
        assertTrue(new File(KutingshuoLibrary.getInstance().getHomeDir() + "curriculum_4096_book_201_unit_1011/map.xml").isFile());
        assertTrue(host.texts().contains("Who will help me plant the wheat?"));
        assertTrue(host.texts().contains("Then I will do it myself."));

        // The second sentence plays; once it ends it counts as listened to.
        ListView sentences = (ListView) reading.findViewById(R.id.study_read_listen_list);
        // Header count plus one is the second sentence, which is why pointIndex is expected to be
        // 1.
        sentences.getChildAt(sentences.getHeaderViewsCount() + 1).findViewById(R.id.study_readlisten_layout_text).performClick();
        host.idle();
        assertEquals(1, reading.pointIndex);
        assertTrue(AudioPlayer.getMediaPlayer().isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        NewCourseModel listened = lessonRecord();
        assertEquals(1, listened.listen);
        // needUpdate 1 marks the listen as not yet uploaded; the upload below must reset it to 0.
        assertEquals(1, listened.needUpdate);

        // Leaving saves the book's progress and uploads the listen in the background.
        reading.findViewById(R.id.study_read_listen_back).performClick();
        // Going back from the reader must return to the same ReadActivity instance opened at the
        // start.
        assertTrue(host.back() == activity);
        assertTrue("no progress shown", host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return host.texts().contains("50%");
            }
        }, 10000));
        // Robolectric only records started services, so the test takes the queued intent and runs
        // ServiceKTS itself with flags 0 and start id 1.
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(ServiceKTS.class, upload).create().startCommand(0, 1);
        assertTrue("not uploaded", host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // lessonRecord reads the store again on each poll, so this waits for the service
                // to write needUpdate 0.
                return lessonRecord().needUpdate == 0;
            }
        }, 10000));
        // The upload body nests the rows under data.list; only the first row is checked.
        JsonObject row = host.server.lastCall("read/readlogsup").json.getAsJsonObject("data")
                .getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("7", row.get("id").getAsString());
        assertEquals("101102", row.get("sentenceId").getAsString());
        assertEquals("1", row.get("listen").getAsString());
        // The report tab's book/getreport now has the book's report.
        JsonArray reports = host.server.state.getAsJsonObject("main").getAsJsonArray("reportLogs");
        // The newest entry is the last in reportLogs, so earlier reports do not affect the check.
        JsonObject report = reports.get(reports.size() - 1).getAsJsonObject();
        assertEquals("The Little Red Hen", report.get("report").getAsString());
        assertEquals("1", report.getAsJsonObject("row").get("listen").getAsString());
    }

    @Test
    public void otherAppIdsShowTheShelfOnly() {
        assertStoreShown(open(host, "64"), false);
        // With the store hidden, no store request may have been sent at all.
        assertNull(host.server.lastCall("read/bookstore"));
    }
}
