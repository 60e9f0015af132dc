/*
 * Exercises the reader for a downloaded picture book. shelfWithTheBigCat downloads the first shelf
 * book, and readFromDialog picks reading in its choice dialog. playToTheEnd then advances
 * Robolectric's main looper past each one-second clip, so the pages turn and the end page opens.
 * The tests check saved progress and reported readings, practice and reports, rereading, going
 * back to the shelf, and sharing with and without share info. Requests are checked through the
 * server's recorded calls and its state JSON. The 1100 ms steps rely on setup making every clip
 * last 1000 ms.
 */
package com.nordaza.code.activity.newread;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import cn.sharesdk.framework.ShareSDK;
import com.google.gson.JsonArray;
import com.nordaza.code.AppHost;
import com.nordaza.code.activity.ReportActivity;
import com.nordaza.code.activity.study.LookAndSayActivity;
import com.nordaza.code.model.model.UserReadBookMsg;
import com.nordaza.code.service.AudioPlayer;
import com.nordaza.code.widget.DialogManager;
import com.nordaza.ktslib.R;
import com.nordaza.stubserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J46: read a picture book from the shelf, page by page with its audio, to the end page. */
@RunWith(RobolectricTestRunner.class)
public class ReadBookActivityTest {
    private AppHost host;

    @Before
    public void start() {
        host = new AppHost();
        // Every sentence's audio lasts a second.
        AppHost.everyMediaLasts(1000);
    }

    @After
    public void close() {
        // Sharing is switched on by one test only; it is a call on the class, so it is reset here
        // to keep it from carrying into the next test.
        ShareSDK.setShareAllowed(false);
        host.close();
    }

    private JsonArray section(String name) {
        // A named array under "picturebook" in the server's state; "reads", for example, gains one
        // entry per reported reading.
        return host.server.state.getAsJsonObject("picturebook").getAsJsonArray(name);
    }

    private static void play(long millis) {
        // Runs the main-looper work due within the given time, moving Robolectric's clock forward;
        // this is what lets a clip's completion fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the downloaded book's reader from its read-choice dialog. */
    private void readFromDialog() {
        PictureBooks.tapInDialog(host, R.id.readbook_choose_newread);
        // follow waits up to 1000 ms for the activity the tap started.
        assertEquals(ReadBookActivity.class, host.follow(1000).getClass());
    }

    /** Lets the reader play both pages to the end, and opens the end page it starts. */
    private ReadEndActivity playToTheEnd() {
        assertTrue(host.texts().containsAll(Arrays.asList("Look at the big cat.", "1/2")));
        assertTrue(AudioPlayer.getMediaPlayer().isPlaying());
        // Each sentence's audio turns to the next page when it ends, the last to the end page.
        play(1100);
        assertTrue(host.texts().containsAll(Arrays.asList("The cat sees a mouse.", "2/2")));
        play(1100);
        return (ReadEndActivity) host.follow(1000);
    }

    private BaseNewReadActivity shelfWithTheBigCat() {
        BaseNewReadActivity shelf = PictureBooks.openShelf(host);
        // Position (0, 0) is the first book of the first level row, The Big Cat, whose id "101"
        // the later assertions use.
        PictureBooks.download(host, PictureBooks.shelfBook(shelf, 0, 0));
        PictureBooks.waitForDownload(host, shelf, 0, 0);
        return shelf;
    }

    @Test
    public void j46_readTheBigCatToItsEndThenPractiseIt() {
        BaseNewReadActivity shelf = shelfWithTheBigCat();
        PictureBooks.tapShelfBook(host, shelf, 0, 0);
        readFromDialog();
        ReadEndActivity end = playToTheEnd();
        final RecyclerView related = (RecyclerView) end.findViewById(R.id.read_more_book_recycle);
        // The related books load after the end page opens, so they are polled for.
        assertTrue("no related books", host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return related.getChildCount() == 3;
            }
        }, 5000));

        // The progress is saved and reported.
        assertEquals(100, UserReadBookMsg.getUserMsg("101").getProgress(), 0);
        // The percent goes to the server as the string "100", and memberId is student "7", whom
        // openShelf signs in by default.
        ApiServer.Call report = host.server.lastCall("textbook/listen-speak");
        assertEquals("101", report.get("bookId"));
        assertEquals("7", report.get("memberId"));
        assertEquals("100", report.get("percent"));

        // Practice first downloads the book's practice package, then follows its sentences.
        end.findViewById(R.id.readbook_end_practice).performClick();
        // The first dialog agrees to the practice package download; the second picks the
        // follow-the-text mode.
        PictureBooks.tapInDialog(host, R.id.dialog_ok_bt);
        PictureBooks.tapInDialog(host, R.id.readbook_choose_text);
        assertEquals(LookAndSayActivity.class, host.follow(1000).getClass());
        // picType "1" marks the practice package request.
        assertEquals("1", host.server.lastCall("read/bookdownload").get("picType"));
        assertTrue(host.texts().containsAll(Arrays.asList("Look at the big cat.", "The cat sees a mouse.")));

        // The reading shows on the reports tab, added to what the student read before.
        host.start(new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class));
        // The texts come in screen order, so the one after the title is its counts line; && makes
        // indexOf run only once the title is present.
        assertTrue(host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                List<String> texts = host.texts();
                return texts.contains("The Big Cat") && texts.get(texts.indexOf("The Big Cat") + 1).equals("听3次  说1次");
            }
        }, 5000));
    }

    @Test
    public void theEndPageReadsAgainOrGoesBackToTheShelfAndABookReadToItsEndReopensThere() {
        BaseNewReadActivity shelf = shelfWithTheBigCat();
        // Read from the store's hot books (The Big Cat is the third).
        RecyclerView store = PictureBooks.openStore(host, shelf);
        RecyclerView hot = (RecyclerView) store.getChildAt(1).findViewById(R.id.read_more_book_recycle);
        hot.getChildAt(2).findViewById(R.id.read_more_book_recycle_item_layout).performClick();
        // idle runs the main looper so the dialog the tap opens is showing before readFromDialog
        // looks for it.
        host.idle();
        readFromDialog();
        ReadEndActivity end = playToTheEnd();

        end.findViewById(R.id.readbook_end_reread).performClick();
        // Reread returns to the reader, which starts again from page 1, so playToTheEnd's
        // first-page checks hold again.
        assertEquals(ReadBookActivity.class, host.back().getClass());
        end = playToTheEnd();
        // Two playthroughs make exactly two entries, so no reading is reported twice or merged.
        assertEquals("each reading reported once", 2, section("reads").size());

        end.findViewById(R.id.readbook_end_back_self).performClick();
        // Back-to-shelf returns to the same shelf instance, turned to its shelf tab.
        assertEquals(shelf, host.back());
        assertEquals(BaseNewReadActivity.TAB_SHELF, ((ViewPager) shelf.findViewById(R.id.new_read_viewpager)).getCurrentItem());
        PictureBooks.tapShelfBook(host, shelf, 0, 0);
        PictureBooks.tapInDialog(host, R.id.readbook_choose_newread);
        // A book already read to its end reopens on its end page, not on page 1.
        assertEquals(ReadEndActivity.class, host.follow(1000).getClass());
    }

    @Test
    public void aBooksShareGoesToWechatOrTheAppSaysItHasNone() {
        BaseNewReadActivity shelf = shelfWithTheBigCat();
        // Allowed only here, so the share chooser can show; close() turns it off again.
        ShareSDK.setShareAllowed(true);
        PictureBooks.tapShelfBook(host, shelf, 0, 0);
        PictureBooks.tapInDialog(host, R.id.dialog_readbook_title_share);
        assertTrue(host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // The share request's own loading dialog comes first; wait for the chooser.
                return ShadowAlertDialog.getLatestAlertDialog() != null
                        && "分享到".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
            }
        }, 5000));
        // The share-info request names the book, "101".
        assertEquals("101", host.server.lastCall("picture/shareinfo").get("bookId"));
        // Choosing the first item in the chooser leads to a share/countup call.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // lastCall is null until the endpoint has been called.
                return host.server.lastCall("share/countup") != null;
            }
        }, 5000));
        assertEquals("5", host.server.lastCall("share/countup").get("type"));
        // The book's dialog is closed with its title bar's left button before the next book is
        // handled.
        DialogManager.getInstance().dialog.findViewById(R.id.readbook_titlebar_left_button).performClick();

        // A Cup of Tea has no share info.
        PictureBooks.download(host, PictureBooks.shelfBook(shelf, 1, 0));
        // (1, 0) is the first book of the second level row, A Cup of Tea.
        PictureBooks.waitForDownload(host, shelf, 1, 0);
        PictureBooks.tapShelfBook(host, shelf, 1, 0);
        PictureBooks.tapInDialog(host, R.id.dialog_readbook_title_share);
        assertTrue(host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // With no share info, the app answers with this toast instead of a chooser.
                return "该本书没有分享信息!".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 5000));
    }
}
