/*
 * Robolectric tests of the homework home, NewHomeWorkActivity, and of the screens it leads to: the
 * homework book chooser, the class join screen, payment and the wrong-answer book. Each test sets
 * up state through HomeworkTestBase and the stub server's JSON state, then drives the screens with
 * taps and typing. It checks the calls the app sent, the preferences it stored and the text on
 * screen. Where a call must follow some step, the test records how many calls the server has seen
 * and waits only from that count on.
 */
package com.nordaza.code.activity.newhomework;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nordaza.code.AppHost;
import com.nordaza.code.activity.StudyActivity;
import com.nordaza.code.activity.homework.AnswerSheetActivity;
import com.nordaza.code.activity.homework.ChooseHomeWorkBookActivity;
import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.code.activity.homework.HomeWorkJoinClassActivity;
import com.nordaza.code.activity.homework.HomeWorkReportActivity;
import com.nordaza.code.activity.homework.HomeworkTestBase;
import com.nordaza.code.activity.homework.widget.EssayQuestionView;
import com.nordaza.code.activity.homework.widget.GroupQuestionView;
import com.nordaza.code.activity.homework.widget.HomeWorkViewPage;
import com.nordaza.code.activity.pay.PayActivity;
import com.nordaza.code.activity.pay.PayActivityTest;
import com.nordaza.code.model.BookDB.HomeWorkBookModel;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.ktslib.R;
import com.nordaza.stubserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The homework home and its two lists. */
@RunWith(RobolectricTestRunner.class)
public class NewHomeWorkActivityTest extends HomeworkTestBase {

    @Test
    public void j35_studyTabOpensHomeworkHomeWithTheChosenBook() {
        textbookChosen("3");
        host.start(intent(StudyActivity.class));
        tap("作业");
        follow(NewHomeWorkActivity.class);
        waitForText("当前教材:新标准英语 三年级上册");
        // The purchase check of the chosen book, for homework (type 1).
        ApiServer.Call bind = waitForCall("book/bookbindinfo", 0);
        assertEquals("3", bind.get("bookId"));
        assertEquals("1", bind.get("type"));
        // The purchase check's answer is stored in a preference whose unset default here is -1, so
        // the wait ends once the reply is saved. The stored 0 then marks the book as not bought.
        host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return PreferencesUtil.getPreferences("BOOK_IS_BUY_HOMEWORK37", -1) != -1;
            }
        }, 10000);
        assertEquals(0, PreferencesUtil.getPreferences("BOOK_IS_BUY_HOMEWORK37", -1).intValue());
        tap("老师作业");
        // The teacher tab is page 1 of the home's view pager.
        assertEquals(1, ((ViewPager) host.current.findViewById(R.id.new_home_work_viewpager)).getCurrentItem());
    }

    @Test
    public void withNoTextbookChosenRefreshingLeadsToTheChooser() {
        // Without textbookChosen, the home shows 0 as its textbook.
        host.start(intent(NewHomeWorkActivity.class));
        waitForText("当前教材:0");
        waitForCall("book/bookinfoget", 0);
        // Calls recorded so far, so the wait after the pull accepts only a new bookinfoget.
        int seen = host.server.calls().size();
        pullToRefresh(R.id.bookwork_list_swiperefresh);
        waitForCall("book/bookinfoget", seen);
        // With no textbook chosen, the refresh starts the chooser.
        Intent chooser = host.nextStarted(5000);
        assertEquals(ChooseHomeWorkBookActivity.class.getName(), chooser.getComponent().getClassName());
    }

    @Test
    public void j36_chooseHomeworkBookAndTextbook() {
        textbookChosen("3");
        // The start-up service (998) stores the homework books.
        host.runStartedServices();
        // Waits up to 10 s for the service to store the homework books, which the chooser lists.
        host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return !CheckUtil.isEmpty(HomeWorkBookModel.getAllList());
            }
        }, 10000);
        host.start(intent(NewHomeWorkActivity.class));
        tap("更换教材");
        follow(ChooseHomeWorkBookActivity.class);
        tap("Synchronous homework (English)");
        tap("新标准英语 三年级下册");
        tap("确定");
        // Confirming sends the curriculum to task/curselect and the textbook to book/bookmodify,
        // and stores the chosen homework book in a preference.
        assertEquals("1", host.server.lastCall("task/curselect").get("curriculumId"));
        assertEquals("4", host.server.lastCall("book/bookmodify").get("bookId"));
        assertEquals("1", PreferencesUtil.getPreferences("USER_CHOOSE_HOMEWORKBOOK7", ""));
        // Counted before going back, so the later wait sees only the home's new request.
        int seen = host.server.calls().size();
        finishedThenBack();
        // Result 1300: the home asks for the chosen textbook again.
        waitForCall("book/bookinfoget", seen);
        waitForText("当前教材:新标准英语 三年级下册");
    }

    @Test
    public void onAFreshInstallTheBookChooserListsTheServersHomeworkBooks() {
        textbookChosen("3");
        // Unlike j36, the start-up service is not run here, yet both homework books still appear
        // in the chooser.
        host.start(intent(NewHomeWorkActivity.class));
        tap("更换教材");
        follow(ChooseHomeWorkBookActivity.class);
        waitForText("Synchronous homework (English)");
        waitForText("Holiday homework (English)");
    }

    @Test
    public void j37_practiceListKeepsPaidUnitsBehindThePayRowUntilBought() {
        textbookChosen("3");
        host.start(intent(StudyActivity.class));
        tap("作业");
        follow(NewHomeWorkActivity.class);
        tap("Unit 1 Hello");
        // The unit's question count shows once its list has loaded.
        waitForText("共1题");
        tap("Unit 1 practice");
        Intent practice = host.nextStarted(5000);
        assertEquals(HomeWorkActivity.class.getName(), practice.getComponent().getClassName());
        // A practice row passes both the task id and the unit id.
        assertEquals("201", practice.getStringExtra("homework_task_id"));
        assertEquals("301", practice.getStringExtra("homework_task_isunit_id"));
        // Unit 2 is not free and the book is not bought: its row is hidden, the pay row names it.
        assertTrue(host.texts().contains("Unit 2 My school\n"));
        assertFalse(host.texts().contains("Unit 2 My school"));
        tap("去购买");
        // The pay screen gets book 3, the chosen textbook, and shows the homework price.
        assertEquals("3", follow(PayActivity.class).getIntent().getStringExtra("pay_book_id"));
        waitForText("¥ 18.00");
        assertTrue(host.texts().contains("购买作业"));
        // WeChat pays, and tells the server; back home, the paid unit shows.
        PayActivityTest.wechatPays(host, R.id.pay_tv);
        // Type 1 marks the payment as for homework, as in the purchase check.
        assertEquals("1", host.server.lastCall("wxpayyiqi/index").get("type"));
        // Back on the home, the unit 2 row is listed and opens its own practice with unit id 302.
        host.back();
        tap("Unit 2 My school");
        tap("Unit 2 practice");
        assertEquals("302", host.nextStarted(5000).getStringExtra("homework_task_isunit_id"));
    }

    @Test
    public void j38_joinAClassFromTheTeacherListThenItsHomeworkShowsByMonth() {
        // The me tab found student 7 in no class.
        PreferencesUtil.putPreferences("7is_join_class", 0);
        host.start(intent(NewHomeWorkActivity.class));
        tap("老师作业");
        tap("还没有加入班级哦，点击加入");
        follow(HomeWorkJoinClassActivity.class);
        // Eight digits, the length the join screen accepts.
        type(R.id.homework_join_class_pwd_et, "20210103");
        click(R.id.homework_join_class_tv);
        assertEquals("20210103", waitForCall("user/joinclass", 0).get("classId"));
        // Counted before going back, so the waits below see only the requests made on return.
        int seen = host.server.calls().size();
        finishedThenBack();
        // Result 1001 asks for the class state again; the empty list loads again on resume.
        waitForCall("user/getuserinfo", seen);
        waitForCall("task/tasklist", seen);
        // The months and their homework appear once the reloaded list arrives.
        waitForText("10月");
        waitForText("Unit 2 homework");
        waitForText("9月");
        waitForText("Unit 1 homework");
        // The join prompt is gone once the user is in a class.
        assertFalse(host.texts().contains("还没有加入班级哦，点击加入"));
    }

    /** The message the join screen shows in its popup, once shown. */
    private String popupMessage() {
        host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // Reads the join screen's private popupWindow field by reflection on every check,
                // since it may still be null before the first message.
                PopupWindow popup = ReflectionHelpers.getField(host.current, "popupWindow");
                return popup != null && popup.isShowing();
            }
        }, 10000);
        PopupWindow popup = ReflectionHelpers.getField(host.current, "popupWindow");
        String message = ((TextView) popup.getContentView().findViewById(R.id.popup_msg_tv)).getText().toString();
        // Dismissed so that a later call waits for the popup to show again rather than reading the
        // old message.
        popup.dismiss();
        return message;
    }

    @Test
    public void aClassPasswordMustHaveEightDigitsAndBeKnown() {
        host.start(intent(HomeWorkJoinClassActivity.class));
        // Seven digits fail the local check before any request, so no user/joinclass call is made.
        type(R.id.homework_join_class_pwd_et, "1234567");
        click(R.id.homework_join_class_tv);
        assertEquals("班级密码为8位数字", popupMessage());
        assertEquals(null, host.server.lastCall("user/joinclass"));
        // Eight digits pass the local check and reach the server, which refuses them; the screen
        // stays open.
        type(R.id.homework_join_class_pwd_et, "87654321");
        click(R.id.homework_join_class_tv);
        waitForCall("user/joinclass", 0);
        assertEquals("班级密码错误", popupMessage());
        assertFalse(host.current.isFinishing());
    }

    @Test
    public void j42_redoTheWrongAnswerBook() {
        // An earlier hand-in of homework 101 left three wrong answers, the letter among them.
        JsonArray wrong = new JsonArray();
        // Each pair is a big question id and a small question id of task 101.
        String[][] entries = {{"1011", "10111"}, {"1013", "10132"}, {"1017", "10171"}};
        for (String[] entry : entries) {
            JsonObject row = new JsonObject();
            row.addProperty("taskid", "101");
            row.addProperty("bigid", entry[0]);
            row.addProperty("smallid", entry[1]);
            wrong.add(row);
        }
        // The wrong answers go into the stub server's state for student 7.
        host.server.state.getAsJsonObject("homework").getAsJsonObject("errors").add("7", wrong);
        host.start(intent(NewHomeWorkActivity.class));
        tap("错题本");
        follow(NewErrorHomeWorkListActivity.class);
        // The count shows all three entries.
        waitForText("错题数 (3)");
        tap("重做错题");
        follow(HomeWorkActivity.class);
        waitForText("IListen and fill in the blanks.");
        // The first two blanks on the page take the right words.
        List<View> blanks = views(host.current.getWindow().getDecorView(), R.id.answer_completion1_input_editview);
        ((TextView) blanks.get(0)).setText("am");
        ((TextView) blanks.get(1)).setText("is");
        // The letter, of no type the homework screen takes, is written as an essay.
        ((HomeWorkViewPage) host.current.findViewById(R.id.homework_group)).setCurrentItem(2, false);
        // The letter's group view is found from its title text, and the essay field inside it must
        // belong to an EssayQuestionView.
        View letter = ancestor(waitForText("IIIWrite a short letter."), GroupQuestionView.class);
        View essay = views(letter, R.id.answer_completion1tab_input_editview).get(0);
        assertNotNull(ancestor(essay, EssayQuestionView.class));
        ((TextView) essay).setText("My school is big.");
        tap("答题卡");
        follow(AnswerSheetActivity.class);
        // Saving on the sheet and then submitting sends the wrong-answer upload.
        click(R.id.answer_sheet_save_tv);
        tap("提交");
        JsonObject sent = waitForCall("task/errorupload", 0).json.getAsJsonObject("data");
        // All three redone answers go up in one list.
        assertEquals(3, sent.getAsJsonArray("list").size());
        // The sheet's result reaches the homework, which closes and hands 1004 to the
        // wrong-answer list, which opens the report.
        finishedThenBack();
        follow(HomeWorkReportActivity.class);
        // A back key closes the report, and the wrong-answer list shows again.
        host.current.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        finishedThenBack();
        // The blanks and the letter now right have left the book; the choice still wrong stays.
        waitForText("错题数 (1)");
        // The stub server edits the very array placed in its state, so the local reference now
        // holds the one row left.
        assertEquals(1, wrong.size());
    }
}
