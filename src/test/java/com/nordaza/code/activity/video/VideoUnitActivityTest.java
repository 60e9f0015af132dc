/*
 * Tests the micro-lesson video list for book 3, opened from the study tab. Each test gets a fresh
 * AppHost, signs in and sets the network to Wi-Fi, then opens the list, which must show two rows.
 * The tests check which rows play and which open payment, that WeiKeVideoActivity plays from the
 * stub server, and how a switch to mobile data pauses playback behind a confirm dialog until the
 * user has accepted it twice. Network changes are faked by setting the shadow
 * ConnectivityManager's active network and then sending the connectivity broadcast.
 */
package com.nordaza.code.activity.video;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.nordaza.code.AppHost;
import com.nordaza.code.activity.StudyTab;
import com.nordaza.code.activity.pay.PayActivity;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.widget.DialogManager;
import com.nordaza.stubserver.Downloads;
import com.nordaza.xbz1l.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J32: the chosen book's unit videos, from the study tab. */
@RunWith(RobolectricTestRunner.class)
public class VideoUnitActivityTest {
    private AppHost host;

    @Before
    public void studentWithBook3OnWifi() {
        // A new AppHost per test clears the app's singletons, DialogManager's among them, and
        // starts its own server; close in the After method stops them again.
        host = new AppHost();
        StudyTab.signIn(host, "7");
        switchTo(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void close() {
        host.close();
    }

    /** The active network becomes type; the system tells the app so. */
    private void switchTo(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        // Setting the shadow's network alone tells no receiver; the broadcast does, and idle runs
        // the receivers posted to the main looper before the method returns.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.idle();
    }

    /** The video list of the chosen book, once the server's rows show. */
    private RecyclerView openVideos(String hasBuy) {
        // hasBuy is passed straight to chooseBook; the tests use "0" for a book not bought and "1"
        // for a bought one.
        StudyTab.chooseBook(host, "3", hasBuy);
        StudyTab.openModule(host, "微课视频");
        final RecyclerView list = (RecyclerView) host.current.findViewById(R.id.study_lookandsay__list);
        // waitFor idles the main looper until the list has exactly two child rows, failing after
        // ten seconds with the given message.
        assertTrue("no videos listed", host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return list.getChildCount() == 2;
            }
        }, 10000));
        return list;
    }

    private Intent tap(RecyclerView list, int row) {
        list.getChildAt(row).findViewById(R.id.video_unit_layout).performClick();
        // Returns the Intent the click started within one second, without starting it, so a caller
        // can check it, start it or hand it on; null if none came.
        return host.nextStarted(1000);
    }

    private static boolean shown(View row, int id) {
        // True only for VISIBLE, so both INVISIBLE and GONE count as not shown.
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private ShadowVideoView video() {
        // Reads the current activity's view, so WeiKeVideoActivity must have been made current by
        // host.start first.
        return shadowOf((VideoView) host.current.findViewById(R.id.play_video_sview));
    }

    private boolean asksToPlayOnMobileData() {
        DialogManager dialogs = DialogManager.getInstance();
        // The dialog counts as the mobile-data question only while it shows and its OK button
        // reads "播放"; any other showing dialog gives false.
        return dialogs.dialog != null && dialogs.dialog.isShowing()
                && ((TextView) dialogs.dialog.findViewById(R.id.dialog_ok_bt)).getText().toString().equals("播放");
    }

    @Test
    public void j32_playAUnitVideoThatPausesOnMobileData() throws Exception {
        RecyclerView list = openVideos("0");
        assertEquals("3", host.server.lastCall("book/unitlistvideo").get("bookId"));
        View free = list.getChildAt(0);
        assertEquals("Unit 1 Hello", ((TextView) free.findViewById(R.id.video_unit_name)).getText().toString());
        // With hasBuy "0", row 0 offers play and row 1 offers buy.
        assertTrue(shown(free, R.id.video_unit_img_play));
        assertTrue(shown(list.getChildAt(1), R.id.video_unit_img_buy));

        Intent play = tap(list, 0);
        assertEquals(WeiKeVideoActivity.class.getName(), play.getComponent().getClassName());
        host.start(play);
        String url = host.server.fileUrl() + "touchvideo/video/unit1.mp4";
        assertEquals(url, video().getVideoURIString());
        HttpURLConnection served = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, served.getResponseCode());
        assertArrayEquals(Downloads.serve("touchvideo/video/unit1.mp4"), served.getInputStream().readAllBytes());
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
        assertTrue(host.texts().contains("Unit 1 Hello"));

        switchTo(ConnectivityManager.TYPE_MOBILE);
        // Switching to mobile data while a video plays must pause it and show the question.
        assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
        assertTrue(asksToPlayOnMobileData());
    }

    @Test
    public void pausingAndResumingTheVideoLeavesOneProgressThread() throws Exception {
        Intent play = tap(openVideos("0"), 0);
        assertEquals(1, AppHost.threadsAfterPauseAndResume(WeiKeVideoActivity.class, play));
    }

    @Test
    public void aLockedVideoOpensPayUntilTheBookIsBought() {
        // A locked row starts PayActivity instead, for book "3" with is_from 0; the default -1
        // makes a missing extra fail the assert.
        Intent pay = tap(openVideos("0"), 1);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("3", pay.getStringExtra("pay_book_id"));
        assertEquals(0, pay.getIntExtra("is_from", -1));

        // Opening the list again with hasBuy "1" must unlock row 1, which then starts the player.
        RecyclerView list = openVideos("1");
        assertTrue(shown(list.getChildAt(1), R.id.video_unit_img_play));
        assertEquals(WeiKeVideoActivity.class.getName(), tap(list, 1).getComponent().getClassName());
    }

    @Test
    public void mobileDataAsksBeforePlayingUntilAcceptedTwice() {
        switchTo(ConnectivityManager.TYPE_MOBILE);
        host.start(tap(openVideos("0"), 0));
        // Each pass starts paused with the question, and accepting starts playback and raises
        // download_mobile_tip to accepted + 1, so 1 and then 2. Going to Wi-Fi and back to mobile
        // then brings the check up again.
        for (int accepted = 0; accepted < 2; accepted++) {
            assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
            assertTrue(asksToPlayOnMobileData());
            DialogManager.getInstance().dialog.findViewById(R.id.dialog_ok_bt).performClick();
            assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
            assertEquals(accepted + 1, (int) PreferencesUtil.getPreferences("download_mobile_tip", 0));
            switchTo(ConnectivityManager.TYPE_WIFI);
            switchTo(ConnectivityManager.TYPE_MOBILE);
        }
        // After the second acceptance (tip count 2), the last switch to mobile leaves the video
        // playing and shows no question.
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
        assertFalse(asksToPlayOnMobileData());
    }
}
