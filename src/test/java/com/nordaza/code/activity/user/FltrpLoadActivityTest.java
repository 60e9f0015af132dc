/*
 * Drives the FLTRP login screen through AccountSteps, which opens the login screen, accepts the
 * service agreement if it is offered, taps the FLTRP icon and starts the screen that icon opens.
 * The stub server behind the host records each request, so a test can assert both the parameters
 * the app sent and the preferences it saved afterwards.
 */
package com.nordaza.code.activity.user;

import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.xbz1l.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J4: log in with an FLTRP account. */
@RunWith(RobolectricTestRunner.class)
public class FltrpLoadActivityTest {
    /**
     * Each test gets its own AccountSteps, and with it a new AppHost and stub server.
     */
    private final AccountSteps steps = new AccountSteps();

    @After
    public void close() {
        // Runs after every test, including failed ones, so each test starts without a host left
        // over from the last.
        steps.host.close();
    }

    @Test
    public void j4_fltrpAccountLogsInAndCompletesProfile() {
        steps.openFromLogin(R.id.fltrp_login_iv);
        steps.type(R.id.et_fltrp_userid, "fltrp01");
        steps.type(R.id.et_fltrp_userpwd, "123456");
        steps.tap(R.id.tv_fltrpload);
        // the first FLTRP login makes an account here, whose profile is still empty
        assertEquals(ImproveUserInfoActivity.class.getName(), steps.nextScreen());
        // The stub server records every request it receives; this reads the parameters of the most
        // recent FLTRP login call.
        assertEquals("1", steps.host.server.lastCall("other/fltrp-login").get("type"));
        assertEquals("10", PreferencesUtil.getPreferences("USER_ID_LOGIN", ""));
        // The -1 default shows up in a failure when the key was never written.
        assertEquals(2, (int) PreferencesUtil.getPreferences("USER_FLTRPLPAD", -1));
    }

    @Test
    public void shortPasswordKeepsButtonOffAndWrongPasswordIsRefused() {
        steps.openFromLogin(R.id.fltrp_login_iv);
        steps.type(R.id.et_fltrp_userid, "fltrp01");
        steps.type(R.id.et_fltrp_userpwd, "12345");
        // With a five-character password the login button stays disabled; the seven-character
        // password makes the later tap reach the server, which refuses it.
        assertFalse(steps.host.current.findViewById(R.id.tv_fltrpload).isEnabled());
        steps.type(R.id.et_fltrp_userpwd, "1234567");
        steps.tap(R.id.tv_fltrpload);
        assertEquals("帐号或密码错啦", steps.popup());
    }
}
