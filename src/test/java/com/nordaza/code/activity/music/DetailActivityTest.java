/*
 * Robolectric tests of the listening player, DetailActivity, and of its lyric loader. Each test
 * signs in through ListeningUser before it creates AppHost, then opens the player from the study
 * tab. It alternates taps with idle, which moves the main looper's clock, and reads back the shown
 * time, title and highlighted lyric. Every track lasts ten seconds, so elapsed looper seconds map
 * straight onto the time label. Server effects are checked through the calls and the JSON state
 * that the stub ApiServer records. The lyric test feeds LyricLoadHelper a file written to the
 * cache directory.
 */
package com.nordaza.code.activity.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordaza.code.AppHost;
import com.nordaza.code.activity.pay.PayActivity;
import com.nordaza.code.activity.pay.PayActivityTest;
import com.nordaza.code.model.musicentity.LyricLoadHelper;
import com.nordaza.code.model.musicentity.LyricSentence;
import com.nordaza.ktslib.R;
import com.nordaza.stubserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J33: a listening book's music with lyrics, from the study tab's entry; the pay hint; lyric files. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    /**
     * Made fresh for each test, and built only after ListeningUser.prepare, which must run before
     * new AppHost().
     */
    private AppHost host;

    @Before
    public void signIn() {
        ListeningUser.prepare();
        host = new AppHost();
    }

    @After
    public void close() {
        ListeningUser.finish(host);
    }

    @Test
    public void j33_playsTheListeningBookWithLyricsFollowingTheTime() {
        ListeningUser.storeBooks(host);
        Activity player = ListeningUser.openPlayer(host);
        assertEquals("Unit 1 Hello", ListeningUser.text(player, R.id.music_title_tv));
        // The duration reads 00:10 because ListeningUser makes every track last SONG_MILLIS, 10000
        // ms.
        assertEquals("00:10", ListeningUser.text(player, R.id.tvDuration));
        // Nothing plays before the user taps the first-use guide.
        idle(2);
        assertEquals("00:00", ListeningUser.text(player, R.id.music_current_time));

        ListeningUser.click(player, R.id.listen_guide_layout);
        // Four seconds of looper time after the guide tap put playback at 00:04, and the lyric
        // timed for that point is the highlighted one.
        idle(4);
        assertShown(player, "00:04", "Hi, I'm Han Meimei.");

        ListeningUser.click(player, R.id.music_start_stop_iv);
        // While paused, three more seconds leave the time at 00:04.
        idle(3);
        assertEquals("00:04", ListeningUser.text(player, R.id.music_current_time));

        // A tap at 0.7 of a ten-second track seeks to 7 s, shown as 00:07 once idle(0) has run the
        // pending work without moving the clock.
        drag((SeekBar) player.findViewById(R.id.pbDuration), 0.7f);
        idle(0);
        assertShown(player, "00:07", "Nice to meet you.");

        // Next switches to unit 2, and its lyrics replace those of unit 1.
        ListeningUser.click(player, R.id.music_next_iv);
        idle(1);
        assertEquals("Unit 2 My Family", ListeningUser.text(player, R.id.music_title_tv));
        assertEquals("This is my father.", ListeningUser.highlightedLyric(player));

        // The play list: a tap on a unit plays it.
        playListRow(player, "Unit 1 Hello").performClick();
        idle(1);
        assertEquals("Unit 1 Hello", ListeningUser.text(player, R.id.music_title_tv));
        assertEquals("Hello, I'm Li Lei.", ListeningUser.highlightedLyric(player));

        // Playing is counted on the server: the last listen/countup call carries type 3 and book
        // 30, and the stub's state keeps the count under user id 7 and then type 3.
        ApiServer.Call count = host.server.lastCall("listen/countup");
        assertEquals("3", count.get("type"));
        assertEquals("30", count.get("bookId"));
        assertEquals("1", host.server.state.getAsJsonObject("study").getAsJsonObject("counts")
                .getAsJsonObject("7").get("3").getAsString());
    }

    @Test
    public void nextOntoAPaidUnitOfAnUnboughtBookShowsThePayHint() {
        ListeningUser.storeBooks(host);
        // The second next aims at a paid unit of the unbought book, so a pay hint dialog with the
        // price shows instead.
        Activity player = playSecondUnitThenNext();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        assertEquals("9.9", ((TextView) hint.findViewById(R.id.show_listen_pay_hint_price_tv)).getText().toString());
        // The title stays on unit 2, so the paid unit was not entered.
        assertEquals("Unit 2 My Family", ListeningUser.text(player, R.id.music_title_tv));
        // Playback is held while the hint shows, so two seconds later the time has not moved.
        String paused = ListeningUser.text(player, R.id.music_current_time);
        idle(2);
        assertEquals(paused, ListeningUser.text(player, R.id.music_current_time));

        // Closing the hint with its back button resumes playback, and the time moves again.
        hint.findViewById(R.id.show_listen_pay_hint_back_tv).performClick();
        idle(2);
        assertFalse(paused.equals(ListeningUser.text(player, R.id.music_current_time)));

        // In the play list the paid unit carries the pay mark and leads to paying for the book.
        View paidUnit = playListRow(player, "Unit 3 At School");
        assertEquals(View.VISIBLE, paidUnit.findViewById(R.id.music_list_item_pay_iv).getVisibility());
        paidUnit.performClick();
        // Tapping the paid row starts PayActivity for book 30 rather than playing the unit.
        Intent pay = host.nextStarted(2000);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("30", pay.getStringExtra(PayActivity.PAY_BOOK_ID_EXTRA));
    }

    @Test
    public void aWechatPaymentAtThePayHintOpensThePaidUnits() {
        ListeningUser.storeBooks(host);
        Activity player = playSecondUnitThenNext();
        // The hint's pay button leads to the pay screen, which must show the price 9.9.
        ShadowDialog.getLatestDialog().findViewById(R.id.show_listen_pay_hint_pay_tv).performClick();
        PayActivityTest.payScreen(host, "¥ 9.9");
        assertTrue(host.texts().containsAll(Arrays.asList("购买早晚听课文", "English 3A Listening")));
        PayActivityTest.wechatPays(host, R.id.pay_tv);
        // The WeChat order names book 30, and leaving the pay screen returns to the same player
        // instance.
        assertEquals("30", host.server.lastCall("wxpayyiqi/index").get("bookId"));
        assertEquals(player, host.back());
        // The player asks for the books again; the paid unit then plays.
        host.settle();
        playListRow(player, "Unit 3 At School").performClick();
        idle(1);
        assertEquals("Unit 3 At School", ListeningUser.text(player, R.id.music_title_tv));
        // The latest dialog may be the hint shown before paying; once the unit is paid, it must
        // not be showing.
        Dialog last = ShadowDialog.getLatestDialog();
        assertFalse(last != null && last.isShowing());
    }

    @Test
    public void lyricsAreReadInTimeOrderWithSeveralTagsOnALine() throws Exception {
        File lrc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.lrc");
        FileOutputStream out = new FileOutputStream(lrc);
        // The content starts with a byte order mark and mixes a title tag, a line with two time
        // tags, a line with none, a three-digit fraction and a time tag with no text.
        out.write(("\uFEFF[ti:Song]\n[00:05.00][00:01.5]Again\nno time here\n[01:02.345]Last\n[00:03]\n")
                .getBytes("UTF-8"));
        out.close();
        LyricLoadHelper loader = new LyricLoadHelper();
        loader.loadLyric(lrc.getPath());
        List<LyricSentence> sentences = loader.getLyricSentences();
        // 00:01.5 reads as 1500 ms and 01:02.345 as 60000 + 2345 = 62345 ms. The doubled line
        // yields two sentences, the untimed lines yield none, and the list comes back sorted by
        // start time.
        long[] times = {1500, 3000, 5000, 62345};
        String[] texts = {"Again", "", "Again", "Last"};
        assertEquals(times.length, sentences.size());
        for (int i = 0; i < times.length; i++) {
            assertEquals(times[i], sentences.get(i).getStartTime());
            assertEquals(texts[i], sentences.get(i).getContentText());
        }
        // Loading a path that does not exist leaves an empty list, not the sentences of the
        // earlier file.
        loader.loadLyric(new File(lrc.getParent(), "missing.lrc").getPath());
        assertTrue(loader.getLyricSentences().isEmpty());
    }

    /** Opens the player, starts unit 1, moves on to unit 2 and taps next again. */
    private Activity playSecondUnitThenNext() {
        Activity player = ListeningUser.openPlayer(host);
        // The guide tap is what starts playback, as the first test shows.
        ListeningUser.click(player, R.id.listen_guide_layout);
        idle(1);
        ListeningUser.click(player, R.id.music_next_iv);
        idle(1);
        // Checked here so a failure points at the first next rather than at the pay hint.
        assertEquals("Unit 2 My Family", ListeningUser.text(player, R.id.music_title_tv));
        ListeningUser.click(player, R.id.music_next_iv);
        idle(1);
        return player;
    }

    /** Opens the play list from the title and returns the row of the unit named name. */
    private static View playListRow(Activity player, String name) {
        ListeningUser.click(player, R.id.music_title_layout);
        idle(0);
        // The rows live in DetailActivity's static musicListPopup, and only the row views the list
        // has created are searched.
        ViewGroup list = (ViewGroup) DetailActivity.musicListPopup.getContentView().findViewById(R.id.music_list_listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(ListeningUser.text(row, R.id.music_list_item_name_tv))) {
                return row;
            }
        }
        // When no row matches, the test fails with the unit's name.
        throw new AssertionError("no row " + name);
    }

    private static void assertShown(Activity player, String time, String lyric) {
        assertEquals(time, ListeningUser.text(player, R.id.music_current_time));
        assertEquals(lyric, ListeningUser.highlightedLyric(player));
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock by the given seconds and runs what falls due; with zero
        // it runs only tasks already due.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /** Touches the seek bar at fraction of its length, as a finger tap would. */
    private static void drag(SeekBar seekBar, float fraction) {
        long now = SystemClock.uptimeMillis();
        // x skips the left padding and scales the track width: with padding 0 and width 100, a
        // fraction of 0.7 gives x = 70. y is the vertical middle.
        float x = seekBar.getPaddingLeft() + fraction * (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight());
        float y = seekBar.getHeight() / 2f;
        // A down and an up at the same point 10 ms apart, so the seek bar sees a tap and not a
        // drag.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }
}
