/*
 * Tests touch-reading book 3 from the study tab, starting on a device without the book so that
 * opening the module offers a download. `openDownloadedBook` confirms the download and waits for
 * the pages to load. The tests then tap sound regions and check which slice of the unit audio
 * plays, read the unit popup, play past the trial into locked pages and pay for the book, reopen
 * the book on its saved page, and share it. `region`, `unitRows` and `clickUnitRow` find views
 * inside the page pager and the popup list; the server's recorded calls and state, the preferences
 * and `AudioPlayer` are what the assertions read.
 */
package com.nordaza.code.activity.touchread;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nordaza.code.AppHost;
import com.nordaza.code.activity.StudyTab;
import com.nordaza.code.activity.pay.PayActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.service.AudioPlayer;
import com.nordaza.code.util.FileUtils;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.widget.DialogManager;
import com.nordaza.code.activity.pay.PayActivityTest;
import com.nordaza.ktslib.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import android.os.Looper;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J31: touch-read the chosen book from the study tab. */
@RunWith(RobolectricTestRunner.class)
public class TouchReadActivityTest {
    private AppHost host;

    @Before
    public void studentWithBook3() {
        // The user touches the screen.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // The host is created after touch mode is set, so the screens it starts see touch mode
        // from the first.
        host = new AppHost();
        StudyTab.signIn(host, "7");
        // Chooses book "3" with "0" as its second argument; the tests below see its later units
        // locked until payment.
        StudyTab.chooseBook(host, "3", "0");
        // A device that has not downloaded the book yet.
        FileUtils.deleteQuietly(new File(KutingshuoLibrary.getInstance().getHomeDir() + "3"));
        // The fake player gives every mp3 the length of unit 1's (6.5 s).
        AppHost.everyMediaLasts(6500);
    }

    @After
    public void close() {
        // Sharing is a ShareSDK setting that the share test turns on, so it is turned off again
        // for the next test.
        ShareSDK.setShareAllowed(false);
        host.close();
    }

    /** Opens touch-read from the study tab and confirms the download of the book. */
    private TouchReadActivity openDownloadedBook() {
        final TouchReadActivity activity = (TouchReadActivity) StudyTab.openModule(host, "点读书");
        // The dialog must exist before the tap; otherwise the test fails with this message instead
        // of a null pointer.
        assertNotNull("no download offered", DialogManager.getInstance().dialog);
        DialogManager.getInstance().dialog.findViewById(R.id.dialog_ok_bt).performClick();
        assertTrue("the book did not load", host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // The pager holds three items once the book has loaded; the tests later move to
                // indices 1 and 2.
                return activity.hsAdapter != null && activity.hsAdapter.getCount() == 3;
            }
        }, 10000));
        host.idle();
        return activity;
    }

    private static Button region(View view, String trackId) {
        // Walks the view tree depth first and returns the first `Button` whose tag equals the
        // track id; non-buttons with that tag are skipped.
        if (view instanceof Button && trackId.equals(view.getTag())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = region(((ViewGroup) view).getChildAt(i), trackId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> unitRows(TouchReadActivity activity) {
        // Reads the unit popup, so the popup must have been opened first.
        ListView list = (ListView) activity.popupWindow.getContentView().findViewById(R.id.pointread_listview);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is made fresh from the adapter with no view to reuse, so the result
            // reflects the adapter's data rather than what is on screen.
            View row = list.getAdapter().getView(i, null, list);
            TextView title = (TextView) row.findViewById(R.id.pointread_title_tv_pop);
            boolean unitRow = row.findViewById(R.id.pointread_pop_layout).getVisibility() == View.VISIBLE;
            // Rows whose unit layout is hidden are recorded as "-"; in the trial book this is the
            // purchase hint between the units.
            rows.add(unitRow ? title.getText().toString() : "-");
        }
        return rows;
    }

    private static void clickUnitRow(TouchReadActivity activity, int position) {
        ListView list = (ListView) activity.popupWindow.getContentView().findViewById(R.id.pointread_listview);
        // The tap goes to a freshly made row view, so it reaches the adapter's click handling
        // without scrolling the real list.
        list.getAdapter().getView(position, null, list).findViewById(R.id.pointread_title_tv_pop).performClick();
    }

    @Test
    public void j31_downloadTheBookTapARegionAndOpenTheUnits() {
        TouchReadActivity activity = openDownloadedBook();
        // The download request must name book "3", and the book's `book.json` must be on disk
        // afterwards.
        assertEquals("read/bookdownload", "3", host.server.lastCall("read/bookdownload").get("bookId"));
        assertTrue(new File(KutingshuoLibrary.getInstance().getHomeDir() + "3/book.json").isFile());
        assertTrue(host.texts().contains("Unit 1 Hello"));
        // The share entry is visible once the book has loaded.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pointread_share_layout).getVisibility());

        // The second region of page 1 plays 2.5 s..4.0 s of the unit's mp3.
        region(activity.hsView, "2").performClick();
        host.idle();
        MediaPlayer player = AudioPlayer.getMediaPlayer();
        assertTrue(player.isPlaying());
        // Playback starts at the region's 2.5 s mark, within 50 ms.
        assertEquals(2500, player.getCurrentPosition(), 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // At 3.5 s the region, which ends at 4.0 s, is still playing.
        assertTrue(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // At 4.2 s playback has passed the region's end, so the player is released and cleared;
        // the reference kept above shows it stopped.
        assertNull("still playing past the region's end", AudioPlayer.getMediaPlayer());
        assertFalse(player.isPlaying());

        // The title opens the units: the trial unit, the purchase hint, the locked unit.
        activity.findViewById(R.id.pointread_title_layout).performClick();
        host.idle();
        assertTrue(activity.popupWindow.isShowing());
        assertEquals(Arrays.asList("Unit 1 Hello", "-", "Unit 2 Colours"), unitRows(activity));
    }

    /** Turns to page 2 and plays the book from there, past the end of page 2's span. */
    private void playTheBookFromPage2(TouchReadActivity activity) {
        // Index 1 of the pager is page 2; the right button then plays the book onward, and 2.5 s
        // is enough to run past page 2's span.
        activity.hsView.setCurrentItem(1);
        host.idle();
        activity.findViewById(R.id.pointread_right).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
    }

    @Test
    public void pagesAndUnitsPastTheTrialOpenPayUntilTheBookIsBought() {
        final TouchReadActivity activity = openDownloadedBook();
        playTheBookFromPage2(activity);
        // Unbought, playing past page 2 does not turn the pager, nothing plays, and a pay hint
        // dialog is shown instead.
        assertEquals("turned to a locked page", 1, activity.hsView.getCurrentItem());
        assertNull("plays on a locked page", AudioPlayer.getMediaPlayer());
        DialogManager.getInstance().dialog.findViewById(R.id.show_listen_pay_hint_pay_tv).performClick();
        Intent pay = host.nextStarted(1000);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("3", pay.getStringExtra("pay_book_id"));
        // The pay screen opens for book "3" with `is_from` 4.
        assertEquals(4, pay.getIntExtra("is_from", 0));

        activity.findViewById(R.id.pointread_title_layout).performClick();
        host.idle();
        // Index 2 is the locked unit, after the trial unit and the hint row.
        clickUnitRow(activity, 2);
        // The locked unit's pay screen: WeChat pays, and tells the server.
        PayActivityTest.payScreen(host, "¥ 18.00");
        PayActivityTest.wechatPays(host, R.id.pay_tv);
        assertEquals("3", host.server.lastCall("wxpayyiqi/index").get("bookId"));
        // Going back must return to this same touch-read screen, which then learns of the purchase
        // within 5 s.
        assertEquals(activity, host.back());
        assertTrue("still locked", host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return activity.hasBought;
            }
        }, 5000));
        playTheBookFromPage2(activity);
        // Bought, the same play runs on to the third item and keeps playing.
        assertEquals(2, activity.hsView.getCurrentItem());
        assertTrue(AudioPlayer.getMediaPlayer().isPlaying());
        activity.findViewById(R.id.pointread_title_layout).performClick();
        host.idle();
        // With the book bought, the hint row is gone and only the two units are listed.
        assertEquals(Arrays.asList("Unit 1 Hello", "Unit 2 Colours"), unitRows(activity));
    }

    @Test
    public void theBookReopensOnThePageLastRead() {
        TouchReadActivity activity = openDownloadedBook();
        activity.hsView.setCurrentItem(1);
        host.idle();
        // The study tab comes back in front, pausing touch-read.
        TouchReadActivity again = (TouchReadActivity) StudyTab.openModule(host, "点读书");
        // The page is saved under the key plus book id and user id, "TouchPOINTREADPAGE37", and
        // holds index 1.
        assertEquals(1, (int) PreferencesUtil.getPreferences("TouchPOINTREADPAGE" + "3" + "7", 0));
        // The dialog object from the first open still exists, so the check is that it is no longer
        // showing rather than that it is null.
        assertFalse("offered the download again", DialogManager.getInstance().dialog.isShowing());
        // The new screen opens at the saved index 1.
        assertEquals(1, again.hsView.getCurrentItem());
        // The page's unit name comes with the unit list the reopened book asks the server for.
        assertTrue(host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return host.texts().contains("Unit 1 Hello");
            }
        }, 5000));
    }

    @Test
    public void j51_shareTheBookToWechatAndTheServerCountsIt() {
        TouchReadActivity activity = openDownloadedBook();
        AppHost.Condition counted = new AppHost.Condition() {
            @Override
            public boolean holds() {
                return host.server.lastCall("share/countup") != null;
            }
        };
        // WeChat does not let the share through: nothing is counted.
        activity.findViewById(R.id.pointread_share_layout).performClick();
        // The first item of the share chooser is the WeChat target.
        assertEquals("分享到", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // With sharing blocked, no count request appears within 500 ms.
        assertFalse(host.waitFor(counted, 500));

        ShareSDK.setShareAllowed(true);
        activity.findViewById(R.id.pointread_share_layout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue("no share counted", host.waitFor(counted, 5000));
        assertEquals("7", host.server.lastCall("share/countup").get("memberId"));
        assertEquals("5", host.server.lastCall("share/countup").get("type"));
        JsonObject counts = host.server.state.getAsJsonObject("main").getAsJsonObject("shareCounts");
        // Two shares were tried but only the allowed one was counted, so key "5:3" holds 1.
        assertEquals(1, counts.get("5:3").getAsInt());
    }
}
