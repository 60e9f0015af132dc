/*
 * Tests the login screen through AccountSteps against the stub server. Each test types into or
 * taps the screen, then asserts the screen started next, the request parameters the server
 * recorded, and the preferences saved. Quick login uses ShareSDK test accounts, which are set
 * before the icon is tapped and cleared after every test. Other tests change server state: they
 * add a book to a user, make a second login from outside the app, or stop the server. Each checks
 * the outcome of that change.
 */
package com.nordaza.code.activity.user;

import android.content.Intent;

import com.google.gson.JsonParser;
import com.nordaza.code.CActivityGroup;
import com.nordaza.code.activity.study.NewChooseBookActivity;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.stubserver.ApiServer;
import com.nordaza.xbz1l.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J2 log in, J3 quick login, J10 sent back to login; the login screen's rules and errors. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final AccountSteps steps = new AccountSteps();

    @After
    public void close() {
        // Clears both quick-login test accounts so that a later test tapping the QQ or WeChat icon
        // does not sign in with them.
        ShareSDK.setTestAccount(QQ.NAME, null, null);
        ShareSDK.setTestAccount(Wechat.NAME, null, null);
        steps.host.close();
    }

    private String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void j2_studentAndTeacherLogIn() {
        steps.openLogin();
        steps.logIn("student01", "123456");
        assertEquals(NewChooseBookActivity.class.getName(), steps.nextScreen());
        // A student login sends type "1"; after `teacher_load_ll` switches the screen to teacher
        // login, the same form sends "2".
        assertEquals("1", steps.host.server.lastCall("user/login").get("type"));
        assertEquals("7", PreferencesUtil.getPreferences("USER_ID_LOGIN", ""));
        // The book request after login carries the md value that the test expects for user 7.
        assertEquals("md7.1", steps.host.server.lastCall("book/bookinfogetbak").get("md"));

        steps.openLogin();
        steps.tap(R.id.teacher_load_ll);
        steps.logIn("teacher01", "123456");
        Intent portal = steps.next();
        assertEquals(TeacherLoginWebActivity.class.getName(), screen(portal));
        assertEquals("teacher01", portal.getStringExtra("USER_NAME_LOGIN"));
        assertEquals("2", steps.host.server.lastCall("user/login").get("type"));
        assertEquals("8", PreferencesUtil.getPreferences("USER_ID_LOGIN", ""));
        // The default of 1 makes a missing value fail the comparison with 2.
        assertEquals(2, (int) PreferencesUtil.getPreferences("USER_LOGIN", 1));
    }

    @Test
    public void j3_qqAndWechatQuickLogIn() {
        // The test account must be set before the icon is tapped, because the tap is what asks
        // ShareSDK for the id and name.
        ShareSDK.setTestAccount(QQ.NAME, "qq-1001", "小明");
        steps.openLogin();
        steps.tap(R.id.qq_login_iv);
        // a first quick login makes a new account, whose profile is still empty
        assertEquals(ImproveUserInfoActivity.class.getName(), steps.nextScreen());
        ApiServer.Call call = steps.host.server.lastCall("user/otherlogin");
        assertEquals("qq-1001", call.get("openId"));
        assertEquals("小明", call.get("name"));
        // QQ logins report source "1"; the WeChat login below reports "3".
        assertEquals("1", call.get("source"));
        assertEquals("qq-1001", PreferencesUtil.getPreferences("USER_third_bindOTHERID0", ""));

        ShareSDK.setTestAccount(Wechat.NAME, "wx-2002", "小红");
        steps.openLogin();
        // In teacher mode a WeChat login goes to the teacher portal, and the WeChat open id is
        // passed along as the `OPEN_ID` extra.
        steps.tap(R.id.teacher_load_ll);
        steps.tap(R.id.weixin_login_iv);
        Intent portal = steps.next();
        assertEquals(TeacherLoginWebActivity.class.getName(), screen(portal));
        assertEquals("wx-2002", portal.getStringExtra("OPEN_ID"));
        assertEquals("3", steps.host.server.lastCall("user/otherlogin").get("source"));
        assertEquals("2", steps.host.server.lastCall("user/otherlogin").get("type"));
    }

    @Test
    public void j10_loggedInElsewhereSendsUserBackToLogin() throws Exception {
        // With `IS_FIRST_LOAD` set to false before launch, the app is started from its entry
        // screen instead of the test opening the login screen directly.
        PreferencesUtil.putPreferences("IS_FIRST_LOAD", false);
        steps.host.launch();
        steps.host.follow(10000);
        steps.agree();
        steps.tap(R.id.teacher_load_ll);
        steps.logIn("teacher01", "123456");
        steps.host.follow(10000);
        // the same account logs in on another device
        InputStream other = new URL(steps.host.server.apiUrl() + "user/login?type=2&username=teacher01&password=123456").openStream();
        // The `\A` delimiter makes `next()` return the whole response body, and the body must
        // report code 0.
        assertTrue(new Scanner(other, "UTF-8").useDelimiter("\\A").next().startsWith("{\"code\":0"));
        steps.tap(R.id.teacher_login_close_layout);
        // In the portal test, closing the portal and confirming leads to the student side. Here
        // the same steps end at the login screen, and the stored user id is cleared.
        steps.tapInDialog(R.id.dialog_ok_bt);
        Intent login = steps.next();
        assertEquals(LoginActivity.class.getName(), screen(login));
        assertEquals("", PreferencesUtil.getPreferences("USER_ID_LOGIN", ""));
        steps.host.start(login);
        // `dialogTexts` gathers the text of every TextView in the latest dialog, so the
        // forced-offline message is matched wherever it sits in the layout.
        assertTrue(steps.dialogTexts().contains("您的帐号在另一设备登录，您已被迫下线"));
    }

    @Test
    public void studentWithBookReachesMainScreenWithBookSaved() {
        ApiServer server = steps.host.server;
        // Gives student01, the first user in the stub server's state, book "3" before logging in.
        // With a book, login goes to the main screen instead of the book chooser.
        server.state.getAsJsonObject("account").getAsJsonArray("users").get(0).getAsJsonObject()
                .add("books", JsonParser.parseString("['3']"));
        steps.openLogin();
        steps.logIn("student01", "123456");
        assertEquals(CActivityGroup.class.getName(), steps.nextScreen());
        // Both keys end in the student's id, 7; the test expects these exact saved values.
        assertEquals("3", PreferencesUtil.getPreferences("USER_CHOOSE_BOOK7", ""));
        assertEquals("30", PreferencesUtil.getPreferences("USER_CHOOSE_BOOK734", ""));
    }

    @Test
    public void loginHintsForMissingInputWrongPasswordAndServerDown() {
        steps.openLogin();
        steps.tap(R.id.user_login_bt);
        assertEquals("要输入帐号哦", steps.popup());
        steps.type(R.id.user_login_id_edit, "student01");
        steps.tap(R.id.user_login_bt);
        assertEquals("要输入密码哦", steps.popup());
        // Neither empty-field case sends a login request.
        assertNull(steps.host.server.lastCall("user/login"));

        steps.logIn("student01", "654321");
        assertEquals("帐号或密码错啦", steps.popup());
        // With the stub server stopped, a correct login gets the server-busy popup instead of the
        // wrong-password one.
        steps.host.server.stop();
        steps.logIn("student01", "123456");
        assertEquals("服务器繁忙,请稍后重试", steps.popup());
    }

    @Test
    public void refusingTheAgreementClosesLogin() {
        steps.open(LoginActivity.class);
        // Taps "not agree" in the agreement dialog that opens with the login screen; the screen
        // must then be finishing, with the agreement flag still false.
        steps.tapInDialog(R.id.show_service_agreement_not_agree_tv);
        assertTrue(steps.host.current.isFinishing());
        assertEquals(false, PreferencesUtil.getPreferences("is_agree_service_agreement", false));
    }
}
