/*
 * Tests the profile screen that a login reaches when the account has no name or phone yet. It logs
 * in as student02 and submits a name and a phone number. It then checks three results: the next
 * screen, the user record held in the stub server's state, and the values saved in preferences.
 * Invalid input must be refused with a popup before any request is sent.
 */
package com.nordaza.code.activity.user;

import com.google.gson.JsonObject;
import com.nordaza.code.activity.study.NewChooseBookActivity;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.xbz1l.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** J6: complete the profile after logging in; the name and phone rules. */
@RunWith(RobolectricTestRunner.class)
public class ImproveUserInfoActivityTest {
    private final AccountSteps steps = new AccountSteps();

    @After
    public void close() {
        steps.host.close();
    }

    /** student02 has no name or phone yet: logging in asks for them. */
    private void logInWithoutProfile() {
        steps.openLogin();
        steps.logIn("student02", "123456");
        // Starts whatever screen the login opens next without checking its class; both tests
        // assume it is the profile screen.
        steps.host.start(steps.next());
    }

    private void submit(String name, String phone) {
        steps.type(R.id.et_user_name, name);
        steps.type(R.id.et_phonenum, phone);
        steps.tap(R.id.tv_next);
    }

    @Test
    public void j6_completeProfileThenChooseBook() {
        logInWithoutProfile();
        submit("韩梅梅", "13700000000");
        assertEquals(NewChooseBookActivity.class.getName(), steps.nextScreen());
        // Reads the third entry of the stub server's users array, which this test treats as
        // student02's record.
        JsonObject user = steps.host.server.state.getAsJsonObject("account").getAsJsonArray("users").get(2).getAsJsonObject();
        assertEquals("韩梅梅", user.get("nickname").getAsString());
        assertEquals("13700000000", user.get("mobile").getAsString());
        assertEquals("韩梅梅", PreferencesUtil.getPreferences("USER_NICKNAME", ""));
        assertEquals("13700000000", PreferencesUtil.getPreferences("USER_PHONE_LOGIN", ""));
        assertEquals("md9.1", PreferencesUtil.getPreferences("USER_LOGIN_MD", ""));
    }

    @Test
    public void nameAndPhoneRules() {
        logInWithoutProfile();
        submit("Lily2", "13700000000");
        // A digit makes the name invalid. Next, "Lily" passes the name rule, but a ten-digit
        // number starting with 2 fails the phone rule.
        assertEquals("真实姓名为1-18字母、中文", steps.popup());
        submit("Lily", "2370000000");
        assertEquals("手机号格式错误", steps.popup());
        // Both refusals happen inside the app, so no profile request reaches the server.
        assertNull(steps.host.server.lastCall("user/other-improveinfo"));
    }
}
