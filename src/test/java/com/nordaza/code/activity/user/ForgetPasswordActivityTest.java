/*
 * Tests the forgot-password flow. A check screen takes an account name and a mobile number, and
 * the reset screen it opens takes the new password twice. The main test finishes the reset, then
 * logs in on a fresh login screen: the old password must fail and the new one must succeed. The
 * other tests cover the check's error popups and the reset's in-app rules, which must refuse bad
 * input before any request is sent.
 */
package com.nordaza.code.activity.user;

import android.content.Intent;

import com.nordaza.code.activity.study.NewChooseBookActivity;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.xbz1l.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7: forgot password; the new password is the one that logs in. The check's codes, the reset's rules. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {
    private final AccountSteps steps = new AccountSteps();

    @After
    public void close() {
        steps.host.close();
    }

    /**
     * Fills in the check screen and taps next; the caller then reads either the screen started
     * next or the popup that appears.
     */
    private void check(String name, String mobile) {
        steps.type(R.id.et_forget_username, name);
        steps.type(R.id.et_forget_mobile, mobile);
        steps.tap(R.id.tv_forget_next);
    }

    /**
     * Fills in both password fields on the reset screen, which must already be the current screen,
     * and submits them.
     */
    private void reset(String password, String confirm) {
        steps.type(R.id.et_resetpwd, password);
        steps.type(R.id.et_resetpwd_confirm, confirm);
        steps.tap(R.id.tv_resetpwd);
    }

    @Test
    public void j7_resetPasswordThenLogInWithIt() {
        steps.openFromLogin(R.id.tv_login_forget_pwd);
        check("student01", "13800000000");
        // `next()` waits up to ten seconds and fails the test if no screen was started.
        Intent next = steps.next();
        assertEquals("student01", next.getStringExtra("username"));
        steps.host.start(next);
        reset("newpass1", "newpass1");
        // The result code and result intent are read only after the reset screen is finishing. The
        // wait's return value is ignored, so a timeout shows up as a failure in the asserts below.
        steps.host.waitFor(new com.nordaza.code.AppHost.Condition() {
            @Override
            public boolean holds() {
                return steps.host.current.isFinishing();
            }
        }, 10000);
        assertEquals(1106, shadowOf(steps.host.current).getResultCode());
        assertTrue(shadowOf(steps.host.current).getResultIntent().getBooleanExtra(BaseActivity.RESULT_BACK_KEY, false));

        steps.openLogin();
        steps.logIn("student01", "123456");
        // The old password is now refused, which shows that the reset changed the password stored
        // on the stub server.
        assertEquals("帐号或密码错啦", steps.popup());
        steps.logIn("student01", "newpass1");
        assertEquals(NewChooseBookActivity.class.getName(), steps.nextScreen());
    }

    @Test
    public void unknownAccountAndWrongMobileAreNamed() {
        steps.openFromLogin(R.id.tv_login_forget_pwd);
        check("nobody01", "13800000000");
        assertEquals("帐号不存在呀", steps.popup());
        check("student01", "13800000001");
        assertEquals("请检查帐号、真实姓名、手机号哦", steps.popup());
    }

    @Test
    public void newPasswordMustMatchAndFollowTheRule() {
        steps.openFromLogin(R.id.tv_login_forget_pwd);
        check("student01", "Li Lei");
        steps.host.start(steps.next());
        reset("newpass1", "newpass2");
        assertEquals("两次密码不一致,请重新输入", steps.popup());
        reset("new 12", "new 12");
        assertEquals("密码为6-18位字符,不含空格", steps.popup());
        // Neither refusal sends a request, so the stub server has no record of a reset call.
        assertNull(steps.host.server.lastCall("user/forgetpassword"));
    }
}
