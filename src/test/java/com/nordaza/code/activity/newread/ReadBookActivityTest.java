package com.nordaza.code.activity.newread;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.nordaza.code.AppHost;
import com.nordaza.code.activity.ReportActivity;
import com.nordaza.code.activity.study.LookAndSayActivity;
import com.nordaza.code.model.model.UserReadBookMsg;
import com.nordaza.code.service.AudioPlayer;
import com.nordaza.ktslib.R;
import com.nordaza.stubserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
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
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
    }

    @After
    public void close() {
        host.close();
    }

    private static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void j46_readTheBigCatToItsEndThenPractiseIt() {
        final BaseNewReadActivity shelf = PictureBooks.openShelf(host);
        PictureBooks.download(host, PictureBooks.shelfBook(shelf, 0, 0));
        PictureBooks.waitForDownload(host, shelf, 0, 0);
        PictureBooks.tapShelfBook(host, shelf, 0, 0);
        PictureBooks.tapInDialog(host, R.id.readbook_choose_newread);
        host.follow(1000);
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("Look at the big cat.", "1/2")));
        assertTrue(AudioPlayer.getMediaPlayer().isPlaying());
        // Each sentence's audio turns to the next page when it ends, the last to the end page.
        play(1100);
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("The cat sees a mouse.", "2/2")));
        play(1100);
        ReadEndActivity end = (ReadEndActivity) host.follow(1000);
        final RecyclerView related = (RecyclerView) end.findViewById(R.id.read_more_book_recycle);
        assertTrue("no related books", host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return related.getChildCount() == 3;
            }
        }, 5000));

        // The progress is saved and reported.
        assertEquals(100, UserReadBookMsg.getUserMsg("101").getProgress(), 0);
        ApiServer.Call report = host.server.lastCall("textbook/listen-speak");
        assertEquals("101", report.get("bookId"));
        assertEquals("7", report.get("memberId"));
        assertEquals("100", report.get("percent"));

        // Practice first downloads the book's practice package, then follows its sentences.
        end.findViewById(R.id.readbook_end_practice).performClick();
        PictureBooks.tapInDialog(host, R.id.dialog_ok_bt);
        PictureBooks.tapInDialog(host, R.id.readbook_choose_text);
        assertEquals(LookAndSayActivity.class, host.follow(1000).getClass());
        assertEquals("1", host.server.lastCall("read/bookdownload").get("picType"));
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("Look at the big cat.", "The cat sees a mouse.")));

        // The reading shows on the reports tab, added to what the student read before.
        host.start(new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class));
        assertTrue(host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                List<String> texts = host.texts();
                return texts.contains("The Big Cat") && texts.get(texts.indexOf("The Big Cat") + 1).equals("听3次  说1次");
            }
        }, 5000));
    }
}
