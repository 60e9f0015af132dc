/*
 * Tests the personal page reached from the me tab of a signed-in student: changing the real name,
 * password and mobile, the rules each edit screen checks before sending anything, binding QQ and
 * WeChat accounts, and logging out. Setup signs the student in, opens the main screen, taps the
 * account row on the me page and requires the personal page to open within 5000 ms. Results are
 * checked in three places: the text on screen, the user record `host.server` keeps for id "7" (or
 * "8"), and the saved preferences. ShareSDK test accounts set by a test are cleared again in
 * `close`.
 */
package com.nordaza.code.activity.service;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.nordaza.code.AppHost;
import com.nordaza.code.activity.MeTests;
import com.nordaza.code.activity.user.LoginActivity;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.xbz1l.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The personal page of the me tab: name, password, mobile (J15), bindings (J16), log out (J17). */
@RunWith(RobolectricTestRunner.class)
public class CurrentPersonActivityTest {
    private AppHost host;
    /**
     * Kept from setup so the log-out test can check that the main screen is finishing as well as
     * the page in front.
     */
    private Activity mainScreen;

    @Before
    public void openPersonalPage() {
        MeTests.signInStudent();
        host = new AppHost();
        mainScreen = MeTests.openMainScreen(host);
        MeTests.openMePage(host, mainScreen).findViewById(R.id.service_current_account_layout).performClick();
        // Every test starts on this page; if it is not the next screen within 5 s, setup fails
        // before any test body runs.
        assertTrue(host.follow(5000) instanceof CurrentPersonActivity);
    }

    @After
    public void close() {
        // The test accounts are set on ShareSDK itself, not on the host, so they are reset here
        // and a later test does not start with a signed-in QQ or WeChat account.
        ShareSDK.setTestAccount(QQ.NAME, null, null);
        ShareSDK.setTestAccount(Wechat.NAME, null, null);
        host.close();
    }

    /** Opens the edit screen behind the row, then submits what was typed there with the button. */
    private Activity openRow(int row) {
        // Taps the row on whichever screen is in front and returns the edit screen the app starts
        // next, waiting up to 5 s for it.
        host.current.findViewById(row).performClick();
        return host.follow(5000);
    }

    private static void submitPasswords(Activity screen, String old, String password, String confirm) {
        MeTests.type(screen, R.id.user_current_oldpass_edit, old);
        MeTests.type(screen, R.id.user_new_pass_edit, password);
        MeTests.type(screen, R.id.user_new_re_pass_edit, confirm);
        screen.findViewById(R.id.tv_update_pwd_reset).performClick();
    }

    private String text(int id) {
        // Reads from `host.current`, so after `host.back()` it reads the personal page again.
        return ((TextView) host.current.findViewById(id)).getText().toString();
    }

    @Test
    public void j15_changeRealNamePasswordAndMobile() {
        Activity screen = openRow(R.id.service_current_name_layout);
        MeTests.submit(screen, R.id.et_service_username, "韩梅梅", R.id.btn_service_commit_username);
        // The edit screen finishing is the sign that the server accepted the change; the page is
        // then brought back before its label is read.
        assertTrue(MeTests.waitForFinish(host, screen));
        host.back();
        assertEquals("韩梅梅", text(R.id.service_current_name_text));
        // The name shown on the page must match the server's user 7, whose `nickname` field holds
        // the real name.
        assertEquals("韩梅梅", MeTests.user(host, "7").get("nickname").getAsString());

        screen = openRow(R.id.service_current_pass_layout);
        submitPasswords(screen, "123456", "abc12345", "abc12345");
        assertTrue(MeTests.waitForFinish(host, screen));
        host.back();
        // Only the server record is checked for the password; the page shows no password text.
        assertEquals("abc12345", MeTests.user(host, "7").get("password").getAsString());

        screen = openRow(R.id.service_current_updatephone_layout);
        // There is no `host.back()` after this edit, because it is the last step of the test.
        MeTests.submit(screen, R.id.et_update_mobile_confirm, "13912345678", R.id.tv_update_mobile_reset);
        assertTrue(MeTests.waitForFinish(host, screen));
        assertEquals("13912345678", MeTests.user(host, "7").get("mobile").getAsString());
        // The new number is written locally too, under the key the mobile-rule test reads as the
        // current number.
        assertEquals("13912345678", PreferencesUtil.getPreferences("USER_PHONE_LOGIN", ""));
    }

    @Test
    public void nameAndPasswordRulesAndTheWrongOldPassword() {
        Activity screen = openRow(R.id.service_current_name_layout);
        MeTests.submit(screen, R.id.et_service_username, "Li3", R.id.btn_service_commit_username);
        assertEquals("真实姓名为1-18字母、中文", MeTests.takePopup(screen));
        // A rejected name keeps the edit screen open, so it is finished here before going back to
        // the personal page.
        screen.finish();
        host.back();

        screen = openRow(R.id.service_current_pass_layout);
        // Each row is old, new, confirmation and the expected popup, and each breaks exactly one
        // rule: 5 characters is under the minimum of 6, "abc 1234" has a space, the new password
        // equals the old one "123456", and the confirmation differs in its last digit.
        String[][] tries = {
                {"123456", "12345", "12345", "密码为6-18位字符,不含空格"},
                {"123456", "abc 1234", "abc 1234", "密码为6-18位字符,不含空格"},
                {"123456", "123456", "123456", "原密码和新密码不能相同"},
                {"123456", "abc12345", "abc12346", "两次密码不一致"},
        };
        for (String[] attempt : tries) {
            submitPasswords(screen, attempt[0], attempt[1], attempt[2]);
            assertEquals(attempt[3], MeTests.takePopup(screen));
        }
        // Neither rejected edit may reach the server: no request to either endpoint was recorded.
        assertNull(host.server.lastCall("user/resetnickname"));
        assertNull(host.server.lastCall("user/resetpassword"));

        // "654321" passes every local rule, so this one is sent; the server refuses it because the
        // old password is "123456", and the stored password stays unchanged.
        submitPasswords(screen, "654321", "abc12345", "abc12345");
        assertTrue(MeTests.waitForPopup(host, screen, "原密码错误哦"));
        assertEquals("123456", MeTests.user(host, "7").get("password").getAsString());
    }

    @Test
    public void mobileRulesAndTheServersSameNumberCode() {
        Activity screen = openRow(R.id.service_current_updatephone_layout);
        // "2381234567" has 10 digits and starts with 2, so the local format check rejects it.
        MeTests.submit(screen, R.id.et_update_mobile_confirm, "2381234567", R.id.tv_update_mobile_reset);
        assertEquals("新手机号格式错误", MeTests.takePopup(screen));
        // "13800000000" is the number already saved locally, as the last assertion shows, so it is
        // refused before any request.
        MeTests.submit(screen, R.id.et_update_mobile_confirm, "13800000000", R.id.tv_update_mobile_reset);
        assertEquals("两次手机号不能相同", MeTests.takePopup(screen));
        assertNull(host.server.lastCall("user/resetmobile"));

        // changed on another device: the server knows a number this phone does not
        MeTests.user(host, "7").addProperty("mobile", "13911112222");
        // This number differs from the local one, so it passes the local checks and is sent; the
        // same-number popup here comes from the server's reply.
        MeTests.submit(screen, R.id.et_update_mobile_confirm, "13911112222", R.id.tv_update_mobile_reset);
        assertTrue(MeTests.waitForPopup(host, screen, "两次手机号不能相同"));
        // The refused change leaves the locally saved number as it was.
        assertEquals("13800000000", PreferencesUtil.getPreferences("USER_PHONE_LOGIN", ""));
    }

    @Test
    public void j16_bindQqAccount() {
        // The QQ row signs in with this account, so tapping it yields this open id and nickname.
        ShareSDK.setTestAccount(QQ.NAME, "qq-openid-7", "小李");
        host.current.findViewById(R.id.service_current_qq_layout).performClick();
        assertTrue(MeTests.waitForPopup(host, host.current, "绑定成功"));
        assertEquals("QQ   (已绑定)", text(R.id.current_person_qq_title));
        assertEquals("小李", text(R.id.current_person_qq));
        // The test expects the bind request to carry source "1" for QQ; the WeChat test expects
        // "3".
        assertEquals("1", host.server.lastCall("user/third-bind-member").get("source"));
        assertEquals("qq-openid-7", MeTests.user(host, "7").getAsJsonArray("third_bind").get(0)
                .getAsJsonObject().get("id").getAsString());
        // The nickname is also kept in preferences under this key.
        assertEquals("小李", PreferencesUtil.getPreferences("USER_third_bindOTHERNAME0", ""));
    }

    @Test
    public void bindingCancelledOrTakenByAnotherUser() {
        host.current.findViewById(R.id.service_current_wechat_layout).performClick();
        host.idle();
        // `host.idle()` lets the tap finish first, so the missing request really means nothing was
        // sent.
        assertNull("no WeChat account signed in, nothing is sent", host.server.lastCall("user/third-bind-member"));

        ShareSDK.setTestAccount(Wechat.NAME, "wx-openid-8", "王老师");
        // User 8 already holds this WeChat open id, so the server refuses to bind it to user 7.
        MeTests.user(host, "8").add("third_bind", new com.google.gson.JsonParser()
                .parse("[{\"id\":\"wx-openid-8\",\"name\":\"王老师\",\"source\":\"3\"}]"));
        host.current.findViewById(R.id.service_current_wechat_layout).performClick();
        assertTrue(MeTests.waitForPopup(host, host.current, "该帐号已绑定其他用户"));
        assertEquals("3", host.server.lastCall("user/third-bind-member").get("source"));
        // After the refusal the WeChat label stays empty.
        assertTrue(text(R.id.current_person_wechat).isEmpty());
    }

    @Test
    public void j17_logOutReturnsToLoginAndClosesTheMainScreen() {
        host.current.findViewById(R.id.btn_service_quite).performClick();
        // The first tap on the quit button reveals this second view, and tapping it confirms the
        // log-out.
        host.current.findViewById(R.id.tv_service_quite).performClick();
        Intent next = host.nextStarted(5000);
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The default "x" tells a cleared id ("") apart from a missing key.
        assertEquals("", PreferencesUtil.getPreferences("USER_ID_LOGIN", "x"));
        assertTrue(host.current.isFinishing());
        // Logging out must finish the main screen opened in setup, not just the personal page.
        assertTrue("the main screen stays open", mainScreen.isFinishing());
    }
}
