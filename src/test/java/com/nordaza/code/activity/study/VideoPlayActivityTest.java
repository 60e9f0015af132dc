/*
 * Checks a unit's video item end to end. Tapping the "Let's sing" row must start VideoPlayActivity
 * with a URL under the stub server's file root, and that URL must really serve the bytes
 * Downloads.serve gives for the path. An activity built from that very Intent must show the title
 * and play the path. A second test counts the worker threads left after a pause and resume.
 */
package com.nordaza.code.activity.study;

import android.content.Intent;
import android.widget.TextView;
import android.widget.VideoView;

import com.nordaza.code.AppHost;
import com.nordaza.code.base.AppConstants;
import com.nordaza.stubserver.Downloads;
import com.nordaza.xbz1l.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J28: a unit's video item plays from the server. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest extends StudyTestBase {

    @Test
    public void j28_videoItemOfUnitPlaysFromServer() throws Exception {
        // host.start resumes the unit list and makes it current, so the row clicks below go to it.
        host.start(new Intent(RuntimeEnvironment.getApplication(), PointReadUnitActivity.class));
        downloadUnit(R.id.unit_readpoint_item, "Unit 1 Hello!", "Let's sing");
        clickRow(R.id.unit_readpoint_subitem, "Let's sing");
        // nextStarted waits up to five seconds, answering permission requests, and only returns
        // the Intent; the test builds the activity itself further down.
        Intent next = host.nextStarted(5000);
        assertEquals(VideoPlayActivity.class.getName(), next.getComponent().getClassName());
        String url = host.server.fileUrl() + "curriculum__book_3_unit_31/song.mp4";
        assertEquals(url, next.getStringExtra(AppConstants.LOOKANDSAY_READING_UNITVIDEO));
        // A real HTTP fetch: a 200 and bytes equal to Downloads.serve show that the stub server
        // serves the path the Intent carries.
        HttpURLConnection served = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, served.getResponseCode());
        assertArrayEquals(Downloads.serve("curriculum__book_3_unit_31/song.mp4"), served.getInputStream().readAllBytes());

        // Built apart from the host so that the finally block can pause, stop and destroy it
        // whatever the asserts do.
        ActivityController<VideoPlayActivity> video = Robolectric.buildActivity(VideoPlayActivity.class, next).setup();
        try {
            assertEquals("Let's sing", ((TextView) video.get().findViewById(R.id.video_play_name)).getText().toString());
            VideoView view = (VideoView) video.get().findViewById(R.id.play_video_sview);
            assertEquals(url, shadowOf(view).getVideoPath());
            assertTrue(view.isPlaying());
        } finally {
            video.pause().stop().destroy();
        }
    }

    @Test
    public void pausingAndResumingLeavesOneProgressThread() throws Exception {
        Intent play = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class);
        play.putExtra(AppConstants.LOOKANDSAY_READING_UNITVIDEO, host.server.fileUrl() + "curriculum__book_3_unit_31/song.mp4");
        // threadsAfterPauseAndResume counts threads running the run method of a VideoPlayActivity
        // inner class 1.5 seconds after a pause and resume. Exactly one means the resume added no
        // second thread and the first one is still alive.
        assertEquals(1, AppHost.threadsAfterPauseAndResume(VideoPlayActivity.class, play));
    }
}
