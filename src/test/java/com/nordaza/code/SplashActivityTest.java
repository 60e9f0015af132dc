/*
 * Drives the splash screen under Robolectric from a cold launch and checks which screen it starts
 * first, for four sign-in states stored in preferences before the launch. The before step stores
 * the first-load flag as false; each test then stores a user and, in one case, a chosen book.
 * firstScreen builds a fresh AppHost, launches it and waits for the intent the splash starts. The
 * host is created only inside firstScreen, so each test calls it before close runs.
 */
package com.nordaza.code;

import android.content.Intent;

import com.nordaza.code.activity.study.NewChooseBookActivity;
import com.nordaza.code.activity.user.ImproveUserInfoActivity;
import com.nordaza.code.activity.user.LoginActivity;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.util.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** J1, the start: from the launcher, through the permission step and the init, to a first screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private AppHost host;

    @Before
    public void guideAlreadySeen() {
        PreferencesUtil.putPreferences("IS_FIRST_LOAD", false);
    }

    @After
    public void close() {
        host.close();
    }

    private Intent firstScreen() {
        host = new AppHost();
        host.launch();
        // Waits up to ten seconds for the splash to start another screen; null means none was
        // started in that time, and the assertion below then fails.
        Intent next = host.nextStarted(10000);
        assertNotNull("the splash started no screen", next);
        return next;
    }

    private static void signIn(String mobile, String nickname) {
        UserMsgModel user = new UserMsgModel();
        // Id "7" matters: the book key in the last test is "USER_CHOOSE_BOOK" followed by this id.
        user.id = "7";
        user.mobile = mobile;
        user.nickname = nickname;
        user.putUserMsg();
    }

    @Test
    public void j1_userNotLoggedInReachesLogin() {
        assertEquals(LoginActivity.class.getName(), firstScreen().getComponent().getClassName());
    }

    @Test
    public void loggedInUserWithoutProfileIsAskedToCompleteIt() {
        // A blank mobile and nickname make the signed-in user one whose profile is not filled in,
        // so the splash picks the profile screen.
        signIn("", "");
        assertEquals(ImproveUserInfoActivity.class.getName(), firstScreen().getComponent().getClassName());
    }

    @Test
    public void loggedInUserWithoutBookChoosesOne() {
        signIn("13800000000", "Li Lei");
        // With mobile and nickname set but no book stored for user 7, the splash sends the user to
        // the book chooser.
        assertEquals(NewChooseBookActivity.class.getName(), firstScreen().getComponent().getClassName());
    }

    @Test
    public void loggedInUserWithBookReachesMainScreen() {
        signIn("13800000000", "Li Lei");
        // With a book stored under user 7's key, the splash goes past the chooser to the main
        // screen group.
        PreferencesUtil.putPreferences("USER_CHOOSE_BOOK7", "3");
        assertEquals(CActivityGroup.class.getName(), firstScreen().getComponent().getClassName());
    }
}
