/*
 * Tests registration through AccountSteps against the stub server. The main test registers a new
 * account, checks the register screen's result and the screen opened next, then logs in with the
 * new account. The rules test first tries an account name and two passwords that break the
 * client-side rules, which must be refused before any request. It then tries a name that is
 * already taken, which the server refuses.
 */
package com.nordaza.code.activity.user;

import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.xbz1l.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5: register, then log in with the new account; the account and password rules. */
@RunWith(RobolectricTestRunner.class)
public class NewRegisterActivityTest {
    private final AccountSteps steps = new AccountSteps();

    @After
    public void close() {
        steps.host.close();
    }

    /**
     * Fills in the registration form and submits it; the caller reads the next screen or the popup
     * that follows.
     */
    private void register(String name, String password) {
        steps.type(R.id.et_user_id, name);
        steps.type(R.id.et_user_pwd, password);
        steps.tap(R.id.tv_newregister);
    }

    @Test
    public void j5_registerThenLogInWithNewAccount() {
        steps.openFromLogin(R.id.register_bt);
        register("newstudent1", "abc123");
        assertEquals(ImproveUserInfoActivity.class.getName(), steps.nextScreen());
        // Registering sets the register screen's result to code 1107, with `RESULT_BACK_KEY` set
        // to true in the result intent.
        assertEquals(1107, shadowOf(steps.host.current).getResultCode());
        assertTrue(shadowOf(steps.host.current).getResultIntent().getBooleanExtra(BaseActivity.RESULT_BACK_KEY, false));

        // Clears the user id written during registration, so the later assert on `USER_ID_LOGIN`
        // passes only if the login writes it again.
        PreferencesUtil.putPreferences("USER_ID_LOGIN", "");
        steps.openLogin();
        steps.logIn("newstudent1", "abc123");
        assertEquals(ImproveUserInfoActivity.class.getName(), steps.nextScreen());
        // The stub server gave the new account id "10".
        assertEquals("10", PreferencesUtil.getPreferences("USER_ID_LOGIN", ""));
    }

    @Test
    public void accountAndPasswordRulesAndTakenAccount() {
        steps.openFromLogin(R.id.register_bt);
        // "abc12" has five characters, one short of the account minimum. "abc 123" contains a
        // space, and the last password has 19 characters, one more than allowed.
        register("abc12", "abc123");
        assertEquals("帐号为6-18位数字、字母、下划线", steps.popup());
        register("newstudent1", "abc 123");
        assertEquals("密码为6-18位字符,不含空格", steps.popup());
        register("newstudent1", "abc123456789012345x");
        assertEquals("密码为6-18位字符,不含空格", steps.popup());
        // All three refusals happen in the app, so the server has no register call.
        assertNull(steps.host.server.lastCall("user/register"));
        register("student01", "abc123");
        // The taken-account check needs the server, so this case is the only one that sends a
        // request.
        assertEquals("帐号已存在", steps.popup());
    }
}
