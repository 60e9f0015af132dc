/*
 * Robolectric tests walk the school row of the me page, using MeTests helpers and an AppHost whose
 * fake server keeps user records. Each test signs in the student before building the host, and the
 * position given to LocationClient is reset after each test. openSchoolRow waits for the row's
 * class state text, then follows the tap, so the screen reached depends on that state. J18
 * certifies a class by password and then views it, another test covers password checks and server
 * refusals, J19 picks school and class from the located district, and the last test covers picking
 * the place by hand and the school entry 其它.
 */
package com.nordaza.code.activity.school;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nordaza.code.AppHost;
import com.nordaza.code.CActivityGroup;
import com.nordaza.code.activity.MeTests;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.xbz1l.R;

import com.baidu.location.LocationClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The school row of the me page: join by password, certify, view (J18); pick school and class (J19). */
@RunWith(RobolectricTestRunner.class)
public class SchoolClassTest {
    private AppHost host;
    private Activity mePage;
    private Activity join;

    @Before
    public void signIn() {
        MeTests.signInStudent();
        host = new AppHost();
    }

    @After
    public void close() {
        // Clears the test position so a location set by one test does not reach the next.
        LocationClient.setTestPosition(null, null, null);
        host.close();
    }

    /** The me page once it shows the class state, then a tap on its school row. */
    private Activity openSchoolRow(String state) {
        mePage = MeTests.openMePage(host);
        // The state text is shown only after the me page has loaded the class state, so the tap
        // waits for it.
        assertTrue(state, MeTests.waitForTexts(host, state));
        mePage.findViewById(R.id.service_school_layout).performClick();
        return host.follow(5000);
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void j18_certifyTheClassByItsPasswordThenViewIt() {
        MeTests.placeInClass(host, "0");
        Activity confirm = openSchoolRow("未认证");
        assertTrue(confirm instanceof ConfirmClassActivity);
        // The user record on the server shows the class id once the confirm screen finishes.
        MeTests.submit(confirm, R.id.et_school_confirm_pwd, "20210103", R.id.btn_school_confirm_class);
        assertTrue(MeTests.waitForFinish(host, confirm));
        assertEquals("20210103", MeTests.user(host, "7").get("classId").getAsString());

        host.back();
        assertTrue(MeTests.waitForTexts(host, "已认证"));
        // Tapping the same row again now leads to the class view instead of the confirm screen.
        mePage.findViewById(R.id.service_school_layout).performClick();
        Activity view = host.follow(5000);
        assertTrue(view instanceof SUpdateClassActivity);
        assertTrue(text(view, R.id.tv_school_update_nowclass_msg).startsWith("玄武实验小学"));
        assertTrue(text(view, R.id.tv_school_update_nowclass_msg).endsWith("年级(3)班"));
        assertEquals("班级密码:20210103", text(view, R.id.class_password_tv));
    }

    @Test
    public void joinByPasswordRulesAndServerCodes() {
        join = openSchoolRow("未选择");
        assertTrue(join instanceof SJoinClassActivity);
        // Seven digits fail locally: the popup is taken at once with no wait, so the check runs
        // before any request.
        MeTests.submit(join, R.id.et_school_class_pwd, "2021010", R.id.btn_school_join_class);
        assertEquals("班级密码为8位数字", MeTests.takePopup(join));
        MeTests.submit(join, R.id.et_school_class_pwd, "20219999", R.id.btn_school_join_class);
        // Eight digits pass the local check, and the refusal comes from the server reply, hence
        // the wait.
        assertTrue(MeTests.waitForPopup(host, join, "班级密码错误"));
        MeTests.takePopup(join);
        MeTests.submit(join, R.id.et_school_class_pwd, "20210105", R.id.btn_school_join_class);
        assertTrue(MeTests.waitForPopup(host, join, "此班级被老师禁止加入哦"));
        MeTests.takePopup(join);
        // Neither refusal may write a classId to the user record.
        assertFalse("refused joins leave the student without a class", MeTests.user(host, "7").has("classId"));

        MeTests.submit(join, R.id.et_school_class_pwd, "20210103", R.id.btn_school_join_class);
        // An accepted join starts CActivityGroup and finishes the join screen.
        Intent next = host.nextStarted(5000);
        assertNotNull(next);
        assertEquals(CActivityGroup.class.getName(), next.getComponent().getClassName());
        assertTrue(join.isFinishing());
        assertEquals("20210103", MeTests.user(host, "7").get("classId").getAsString());
    }

    /**
     * From the me page of a student without a class, at the given position, to the area screen
     * ("没有班级密码"), and yes to locating there.
     */
    private Activity openAreaScreenAt(String province, String city, String district) {
        // The position given here is what the area screen locates; nulls in close clear it.
        LocationClient.setTestPosition(province, city, district);
        join = openSchoolRow("未选择");
        join.findViewById(R.id.btn_school_no_classpwd).performClick();
        Activity address = host.follow(5000);
        assertTrue(address instanceof SchoolAddressActivity);
        // The screen asks before locating; the test waits for that dialog and confirms with its OK
        // button.
        assertTrue(host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing();
            }
        }, 5000));
        MeTests.clickInDialog(R.id.dialog_ok_bt);
        return address;
    }

    /** Taps the shown text once it is shown. */
    private void tapWhenShown(final Activity activity, final String text) {
        // The tap is retried inside the condition until the text appears or 5 s pass; the failure
        // message lists the texts then shown.
        assertTrue(text + " not in " + host.texts(), host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return MeTests.tap(activity, text);
            }
        }, 5000));
    }

    @Test
    public void j19_pickSchoolAndClassWithoutPassword() {
        openAreaScreenAt("江苏省", "南京市", "玄武区");
        Activity schools = host.follow(5000);
        assertTrue(schools instanceof SchoolNameActivity);
        // The located district is sent as county, and the province is saved in preferences.
        assertEquals("玄武区", host.server.lastCall("user/userstat").get("county"));
        assertEquals("江苏省", PreferencesUtil.getPreferences("MEAMAP_MESSAGE_PROVINCE", ""));

        tapWhenShown(schools, "玄武实验小学");
        assertEquals("2", host.server.lastCall("user/classlist").get("type"));
        // The cancel button of the dialog shown after picking a school is the one pressed; the
        // class screen follows.
        MeTests.clickInDialog(R.id.dialog_cancel_bt);
        Activity classes = host.follow(5000);
        assertTrue(classes instanceof JoinClassActivity);
        // The grade tab must be chosen before its class list offers 5班.
        classes.findViewById(R.id.tv_grade_three).performClick();
        tapWhenShown(classes, "5班");
        MeTests.clickInDialog(R.id.dialog_cancel_bt);
        Intent next = host.nextStarted(5000);
        assertNotNull(next);
        assertEquals(CActivityGroup.class.getName(), next.getComponent().getClassName());

        JsonObject user = MeTests.user(host, "7");
        // Picking without a password stores school, class number and county id on the user record.
        assertEquals("501", user.get("schoolId").getAsString());
        assertEquals("5", user.get("classNo").getAsString());
        assertEquals("320102", user.get("countyId").getAsString());
        assertTrue(host.back() == mePage);
        assertTrue(join.isFinishing());
        // The me page now shows the picked school and the uncertified state.
        assertTrue(MeTests.waitForTexts(host, "未认证", "玄武实验小学"));
    }

    @Test
    public void placeNotInTheListIsPickedByHandAndAnEmptySchoolListOffersOther() {
        Activity address = openAreaScreenAt("浙江省", "杭州市", "西湖区");
        // A province missing from the list shows this popup, and the place is then chosen by hand.
        assertTrue(MeTests.waitForPopup(host, address, "列表中不存在该省,请手动选择学校"));
        MeTests.takePopup(address);

        tapWhenShown(address, "江苏");
        tapWhenShown(address, "南京市");
        tapWhenShown(address, "秦淮区");
        Activity schools = host.follow(5000);
        assertTrue(schools instanceof SchoolNameActivity);
        // The entry 其它 still requests the class list, for the hand-picked district's area id.
        tapWhenShown(schools, "其它");
        assertEquals("320104", host.server.lastCall("user/classlist").get("areaId"));
        assertEquals("南京市秦淮区其它", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg_text))
                .getText().toString());
    }
}
