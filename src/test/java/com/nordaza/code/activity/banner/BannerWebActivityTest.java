/*
 * Tests the study tab's banner and the web page a banner opens. Each test starts StudyActivity for
 * a student with a book and waits for the banner to show. One test drives the main looper in 16 ms
 * frames, drawing the window after each, and reads which page dot is lit. The other taps the
 * picture in view, follows to BannerWebActivity and shares it through ShareSDK. That test then
 * checks the share/countup call and the count the stub server stored.
 */
package com.nordaza.code.activity.banner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nordaza.code.AppHost;
import com.nordaza.code.CActivityGroup;
import com.nordaza.code.CActivityGroupTest;
import com.nordaza.code.activity.StudyActivity;
import com.nordaza.stubserver.ApiServer;
import com.nordaza.xbz1l.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13, the banner of the study tab (share/banner) and the page it opens, shared through ShareSDK. */
@RunWith(RobolectricTestRunner.class)
public class BannerWebActivityTest {
    private AppHost host;
    private Activity study;
    private ViewPager pager;
    private ViewGroup dots;

    @Before
    public void studyTabWithBanner() {
        // Student and book state must be seeded before the host starts the screen, so this runs
        // first.
        CActivityGroupTest.studentWithBook();
        host = new AppHost();
        study = host.start(new Intent(RuntimeEnvironment.getApplication(), StudyActivity.class)
                .putExtra(CActivityGroup.ACTIVITY_TAG, true).putExtra(CActivityGroup.OPEN_SERVICE_KEY, true));
        final View banner = study.findViewById(R.id.study_banner);
        // The banner is filled after a server reply, so the pager and dots are only looked up once
        // it shows, within 10 s.
        assertTrue(host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return banner.getVisibility() == View.VISIBLE;
            }
        }, 10000));
        pager = (ViewPager) study.findViewById(R.id.pager_banner);
        dots = (ViewGroup) study.findViewById(R.id.viewGroup);
    }

    @After
    public void close() {
        // Sharing is turned back off so the next test starts with ShareSDK not allowed, whatever
        // this test left.
        ShareSDK.setShareAllowed(false);
        host.close();
    }

    @Test
    public void j13_bannerOpensItsPageWhichSharesToWechat() {
        // Two dots means two banner pages; "*o" means the first page is the one in view.
        assertEquals(2, dots.getChildCount());
        assertEquals("*o", litDots());
        BannerWebActivity page = (BannerWebActivity) tapShownPage();
        WebView web = (WebView) page.findViewById(R.id.banner_webview);
        assertEquals(host.server.fileUrl() + "main/spring.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.banner_share_layout_rl).getVisibility());

        // Only now is sharing allowed, so nothing earlier in the test could share.
        ShareSDK.setShareAllowed(true);
        page.findViewById(R.id.banner_share_layout_rl).performClick();
        // Picks the first entry of the share dialog the button opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return host.server.lastCall("share/countup") != null;
            }
        }, 5000));
        ApiServer.Call call = host.server.lastCall("share/countup");
        assertEquals("7", call.get("memberId"));
        assertEquals("5", call.get("type"));
        assertEquals("21", call.get("relateId"));
        // One share leaves the stub server's count under "5:21" at exactly 1.
        assertEquals(1, host.server.state.getAsJsonObject("main").getAsJsonObject("shareCounts").get("5:21").getAsInt());
    }

    @Test
    public void bannerTurnsEveryThreeSecondsAndWrapsToTheFirst() {
        // 3000 ms runs as 188 frames of 16 ms, which is 3008 ms, so the three-second turn to page
        // two has fired. Each later 3500 ms turns once more and wraps from the last page back to
        // the first.
        frames(3000);
        assertEquals("o*", litDots());
        frames(3500);
        assertEquals("*o", litDots());
        frames(3500);
        assertEquals("o*", litDots());

        // the second banner names no share: its page has no share button
        Activity page = tapShownPage();
        assertEquals(host.server.fileUrl() + "main/newbooks.html",
                shadowOf((WebView) page.findViewById(R.id.banner_webview)).getLastLoadedUrl());
        assertEquals(View.GONE, page.findViewById(R.id.banner_share_layout_rl).getVisibility());
    }

    /** Runs the clock frame by frame, drawing the window as the display would (a pager settles when drawn). */
    private void frames(long millis) {
        // Every frame is drawn onto one off-screen 480 by 800 bitmap; only the drawing matters,
        // not the pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            study.getWindow().getDecorView().draw(canvas);
        }
    }

    private String litDots() {
        StringBuilder lit = new StringBuilder();
        for (int i = 0; i < dots.getChildCount(); i++) {
            // A dot counts as lit only if its background came from icon_banner_point; any other
            // background reads as "o".
            lit.append(shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.mipmap.icon_banner_point ? "*" : "o");
        }
        return lit.toString();
    }

    /** Taps the banner picture shown and follows to the page it opens. */
    private Activity tapShownPage() {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The picture in view is the child whose left edge equals the pager's scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
                // follow waits up to 2000 ms for the screen the tap starts and returns it, or null
                // if none started.
                Activity page = host.follow(2000);
                assertNotNull(page);
                return page;
            }
        }
        throw new AssertionError("no banner picture shown");
    }
}
