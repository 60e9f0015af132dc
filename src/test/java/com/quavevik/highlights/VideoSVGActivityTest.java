/*
 * Robolectric tests of VideoSVGActivity that play a title's audio through the shadow media player
 * and check which sentence row is highlighted, the subtitle and the page shown. mediaOf makes only
 * one cached audio file playable, play advances virtual and real time together, and rows reads
 * each row's highlight from its text color. Most tests reach the player from the highlights
 * launcher through openTitle, which waits out the intro dialog. One test opens a picture book from
 * the shelf through PictureBooks helpers instead. The screen-ratio button and tapping a sentence
 * are also checked.
 */
package com.quavevik.highlights;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nordaza.code.AppHost;
import com.nordaza.code.activity.newread.BaseNewReadActivity;
import com.nordaza.code.activity.newread.PictureBooks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J47: each highlights title, from the highlights launcher, its pages and sentences following the
 * audio. The screen is tall enough for the sentence list to hold every row (the list scrolls the
 * playing one to its middle).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class VideoSVGActivityTest {
    /**
     * Compared with each sentence row's current text color; any other color counts as not
     * highlighted.
     */
    private static final int HIGHLIGHT = 0xff248ab2;
    /** The titles of the list: each one's name, audio and three sentences (two on page 1, one on page 2). */
    private static final String[][] TITLES = {
            {"A Cup of Tea", "tea.mp3", "Mum wants a cup of tea.", "Dad gets the cups.", "Here is your tea, Mum."},
            {"Whose Dinner is This", "dinner.mp3", "Whose dinner is this?", "Is it the cat's dinner?", "No, it is the dog's dinner."},
            {"A Garden Grows", "garden.mp3", "Sam plants a seed.", "The rain falls on it.", "Now the garden grows."}};
    /**
     * A fresh host per test, closed after each one.
     */
    private AppHost host;

    @Before
    public void start() {
        host = new AppHost();
    }

    @After
    public void close() {
        host.close();
    }

    /** Only the decrypted media of the title (a folder of the cache's Highlights) plays, 6.5 s long. */
    private static void mediaOf(String title, String audio) {
        // Only a source equal to cache/Highlights/title/audio gets media info, a 6500 ms duration
        // with no preparation delay; every other source gets null.
        final DataSource media = DataSource.toDataSource(new File(RuntimeEnvironment.getApplication().getCacheDir(),
                "Highlights/" + title + "/" + audio).getAbsolutePath());
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return source.equals(media) ? new ShadowMediaPlayer.MediaInfo(6500, 0) : null;
            }
        });
    }

    /** Lets the audio play on for millis, the player's progress thread ticking meanwhile. */
    private void play(long millis) {
        // Steps in 100 ms: each step idles the main looper 100 ms, then sleeps 110 ms of real time
        // so the player's progress thread runs. play(2000) takes 20 steps, about 2.2 s of real
        // time.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(110);
            } catch (InterruptedException e) {
                // An interrupt fails the test as an IllegalStateException.
                throw new IllegalStateException(e);
            }
        }
        host.idle();
    }

    /** The sentence rows, each marked * if highlighted, else o; with texts, their texts too. */
    private static String rows(VideoSVGActivity player, boolean texts) {
        ListView list = (ListView) player.findViewById(R.id.sentence_list);
        String rows = "";
        // Child 0 is not counted; with three sentences, the string has three marks.
        for (int i = 1; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i).findViewById(R.id.sentence);
            // For example "*oo", or with texts "oMum wants a cup of tea.|" and so on for each row.
            rows += (row.getCurrentTextColor() == HIGHLIGHT ? "*" : "o") + (texts ? row.getText() + "|" : "");
        }
        return rows;
    }

    private static String highlighted(VideoSVGActivity player) {
        return rows(player, false);
    }

    /** Starts the highlights launcher as a tap on its icon does; the list of titles shows. */
    private void launchHighlights() {
        host.launch(LauncherActivity.class.getName());
        // follow waits up to 1000 ms for the next activity to start.
        assertTrue(host.follow(1000) instanceof QuavevikActivity);
        assertTrue(host.texts().containsAll(Arrays.asList(TITLES[0][0], TITLES[1][0], TITLES[2][0])));
    }

    /** Taps the title in the list of titles and lets the intro pass; the sentence rows are its own. */
    private VideoSVGActivity openTitle(String[] title) {
        mediaOf(title[0], title[1]);
        assertTrue(host.tap(title[0]));
        VideoSVGActivity player = (VideoSVGActivity) host.follow(5000);
        // Before playback no row is highlighted and the rows hold the title's three sentences in
        // order.
        assertEquals("o" + title[2] + "|o" + title[3] + "|o" + title[4] + "|", rows(player, true));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The intro dialog shows first, and 2300 ms of play must see it closed.
        play(2300);
        assertFalse("still reading the intro", ShadowDialog.getLatestDialog().isShowing());
        return player;
    }

    @Test
    public void j47_eachTitleHighlightsItsOwnSentencesAndPagesAsTheAudioPlays() {
        launchHighlights();
        for (String[] title : TITLES) {
            VideoSVGActivity player = openTitle(title);
            // After the intro the first sentence is highlighted and is the subtitle, on page 0 of
            // 2.
            assertEquals("*oo", highlighted(player));
            TextView subtitle = (TextView) player.findViewById(R.id.video_subtitle_en);
            assertEquals(title[2], subtitle.getText().toString());
            ViewPager pages = (ViewPager) player.findViewById(R.id.view_pager);
            assertEquals(2, pages.getAdapter().getCount());
            assertEquals(0, pages.getCurrentItem());

            // At about 4.3 s the second sentence plays; at about 6.3 s, still within the 6.5 s
            // audio, the third plays on page 1.
            play(2000);
            assertEquals("o*o", highlighted(player));
            assertEquals(title[3], subtitle.getText().toString());
            play(2000);
            assertEquals("oo*", highlighted(player));
            assertEquals(1, pages.getCurrentItem());
            // The left button closes the player, and going back must land on the title list, where
            // the next title is opened.
            player.findViewById(R.id.left_layout_bt).performClick();
            assertTrue(host.back() instanceof QuavevikActivity);
        }
    }

    @Test
    public void aPictureBookWithPagesPlaysInThePlayerWhoseActionBarTopsItsContent() {
        // Only this book's folder, holding tea.mp3, gets playable media.
        mediaOf("21curriculum__book_104_unit_1041", "tea.mp3");
        BaseNewReadActivity shelf = PictureBooks.openShelf(host);
        PictureBooks.download(host, PictureBooks.shelfBook(shelf, 1, 0));
        PictureBooks.waitForDownload(host, shelf, 1, 0);
        PictureBooks.tapShelfBook(host, shelf, 1, 0);
        // Chooses the read option in the book's dialog by its view id.
        PictureBooks.tapInDialog(host, com.nordaza.ktslib.R.id.readbook_choose_newread);
        VideoSVGActivity player = (VideoSVGActivity) host.follow(5000);
        play(2500);
        assertEquals("*oo", highlighted(player));

        // In portrait the screen-ratio button shows the action bar and fits the pages below it.
        player.findViewById(R.id.mediacontroller_screen_ratio).performClick();
        host.idle();
        assertTrue(player.getActionBar().isShowing());
        View root = player.findViewById(R.id.video_root);
        // The video area's height is the screen width divided by 1.25; a width of 1000 px gives
        // 800 px.
        assertEquals((int) (player.getResources().getDisplayMetrics().widthPixels / 1.25f), root.getLayoutParams().height);
        int[] content = new int[2];
        player.findViewById(R.id.left_layout_bt).getLocationInWindow(content);
        // The left button's y in the window must be at least the action bar's height.
        assertTrue("the content is under the action bar", content[1] >= player.getActionBar().getHeight());
    }

    @Test
    public void tappingTheScreenRatioToFullAndBackToFitLeavesTheVideoAreaASize() {
        launchHighlights();
        VideoSVGActivity player = openTitle(TITLES[0]);
        View ratio = player.findViewById(R.id.mediacontroller_screen_ratio);
        // Two taps go to full screen and back to fit.
        ratio.performClick();
        ratio.performClick();
        host.idle();
        ViewGroup.LayoutParams root = player.findViewById(R.id.video_root).getLayoutParams();
        // A negative size such as MATCH_PARENT (-1) or WRAP_CONTENT (-2) would fail these checks.
        assertTrue("video area width " + root.width, root.width >= 0);
        assertTrue("video area height " + root.height, root.height >= 0);
    }

    @Test
    public void aTappedSentencePlaysFromItsStartOnItsPage() {
        launchHighlights();
        VideoSVGActivity player = openTitle(TITLES[0]);
        ListView sentences = (ListView) player.findViewById(R.id.sentence_list);
        // Child 3 and position 3 are the third sentence, since child 0 is not a sentence row.
        sentences.performItemClick(sentences.getChildAt(3), 3, 0);
        play(300);
        // Within 300 ms the third sentence plays, highlighted, on page 1 and as the subtitle.
        assertEquals("oo*", highlighted(player));
        assertEquals(1, ((ViewPager) player.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("Here is your tea, Mum.", ((TextView) player.findViewById(R.id.video_subtitle_en)).getText().toString());
    }
}
