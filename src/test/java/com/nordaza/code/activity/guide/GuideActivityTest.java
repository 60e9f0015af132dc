/*
 * Checks the first run of the app. Launching shows GuideActivity and clears the IS_FIRST_LOAD
 * flag. On the guide's third page, the register and login buttons start their screens.
 */
package com.nordaza.code.activity.guide;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.nordaza.code.AppHost;
import com.nordaza.code.activity.user.LoginActivity;
import com.nordaza.code.activity.user.NewRegisterActivity;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.xbz1l.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J9: the first run shows the guide; its last page leads to login and to register. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    @Test
    public void j9_firstRunGuideLeadsToLoginAndRegister() {
        host.launch();
        Activity guide = host.follow(10000);
        assertTrue(guide instanceof GuideActivity);
        // The read defaults to true, so false proves the guide stored the flag.
        assertFalse(PreferencesUtil.getPreferences("IS_FIRST_LOAD", true));

        ((ViewPager) guide.findViewById(R.id.vp_viewpager)).setCurrentItem(2);
        // Item 2 is the third page; idling lets the page change reach the views before the overlay
        // is checked.
        host.idle();
        assertEquals(View.GONE, guide.findViewById(R.id.rl_guide_relativelayout).getVisibility());
        guide.findViewById(R.id.btn_guide_register).performClick();
        assertEquals(NewRegisterActivity.class.getName(), host.nextStarted(1000).getComponent().getClassName());
        // Register finishes the guide, yet its login button still answers a click afterwards.
        assertTrue(guide.isFinishing());
        guide.findViewById(R.id.btn_guide_login).performClick();
        assertEquals(LoginActivity.class.getName(), host.nextStarted(1000).getComponent().getClassName());
    }
}
