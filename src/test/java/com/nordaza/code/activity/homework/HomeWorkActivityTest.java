package com.nordaza.code.activity.homework;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordaza.code.AppHost;
import com.nordaza.code.activity.ReportActivity;
import com.nordaza.code.activity.homework.widget.GroupQuestionView;
import com.nordaza.code.activity.homework.widget.HomeWorkSubViewPage;
import com.nordaza.code.activity.homework.widget.HomeWorkViewPage;
import com.nordaza.code.activity.newhomework.NewHomeWorkActivity;
import com.nordaza.code.model.homework.BigQuestion;
import com.nordaza.code.model.homework.HomeWorkListEntity;
import com.nordaza.code.service.AudioPlayer;
import com.nordaza.ktslib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Doing a homework, handing it in and its report. */
@RunWith(RobolectricTestRunner.class)
public class HomeWorkActivityTest extends HomeworkTestBase {

    /** From the teacher's list of the homework home, the homework opens. */
    private HomeWorkActivity openHomework(String name) {
        inClass();
        host.start(intent(NewHomeWorkActivity.class));
        tap("老师作业");
        host.settle();
        tap(name);
        // Opening a homework relies on inClass: the teacher's list shows the homework of student
        // 7's class.
        return (HomeWorkActivity) follow(HomeWorkActivity.class);
    }

    /**
     * Confirms the download on mobile data and waits until the questions are shown and the screen
     * has gone to the saved question (which closes the loading bar).
     */
    private void download() {
        tap("下载");
        // The loading bar can open and close within one wait, so what is checked is that the last
        // dialog is a loading bar and has closed.
        assertTrue("no loading bar came and went", host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog().findViewById(R.id.dialog_loading_txt) != null
                        && !ShadowDialog.getLatestDialog().isShowing();
            }
        }, 10000));
    }

    /** Swipes to big question index; its page, found by its header. */
    private View page(int index, String header) {
        ((HomeWorkViewPage) host.current.findViewById(R.id.homework_group)).setCurrentItem(index, false);
        host.idle();
        // The jump has no animation, so one idle settles it. The header's GroupQuestionView bounds
        // later searches to that big question's page.
        return ancestor(waitForText(header), GroupQuestionView.class);
    }

    /** Swipes the small questions of a big question's page to index. */
    private void subPage(View page, int index) {
        ((HomeWorkSubViewPage) page.findViewById(R.id.homework_sub_group_smallquestion)).setCurrentItem(index, false);
        host.idle();
    }

    private void type(View field, String text) {
        ((TextView) field).setText(text);
        host.idle();
    }

    private void tapIn(View root, String text) {
        assertTrue(host.tap(root, text));
    }

    /** Answers each question of homework 101: all right but the second blank and the second choice. */
    private void answerHomework101() {
        // The two blanks are stored joined as one answer: "am" and "are" become "am,,are".
        View page = page(0, "IListen and fill in the blanks.");
        List<View> blanks = views(page, R.id.answer_completion1_input_editview);
        type(blanks.get(0), "am");
        type(blanks.get(1), "are");
        page = page(1, "IIWrite the words.");
        blanks = views(page, R.id.answer_completion1tab_input_editview);
        type(blanks.get(0), "apple");
        type(blanks.get(1), "pear");
        page = page(2, "IIIChoose the right answer.");
        // "4/8" marks the third big question's first small question; waiting for it makes the tap
        // land on that question.
        waitForText("4/8");
        tapIn(page, "A: blue");
        subPage(page, 1);
        waitForText("5/8");
        tapIn(page, "A");
        page = page(3, "IVMatch the pictures with the words.");
        List<View> pictures = views(page, R.id.img_line_word_list_item_img_layout);
        // A match is a picture tapped and then a word; both pairs are stored as
        // {"parent":{"z1":"B","z2":"A"}}.
        assertTrue(pictures.get(0).performClick());
        tapIn(page, "cat");
        assertTrue(pictures.get(1).performClick());
        tapIn(page, "dog");
        page = page(4, "VTranslate into English.");
        type(views(page, R.id.answer_completion1tab_input_editview).get(0), "hello");
        page = page(5, "VITalk about your family.");
        type(views(page, R.id.answer_completion1tab_input_editview).get(0), "Mum and me.");
    }

    @Test
    public void j39_doAHomeworkOfEveryQuestionType() {
        final HomeWorkActivity activity = openHomework("Unit 1 homework");
        // On mobile data the download is confirmed first.
        download();
        // The big question's audio is downloaded, and its play button plays it.
        final File audio = new File(HomeWorkActivity.getLocalPath("audio/listen.mp3"));
        host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // The play button is tapped only once the audio file has content.
                return audio.length() > 0;
            }
        }, 10000);
        AppHost.everyMediaLasts(1000);
        click(R.id.q_bottom_play_bt_layout);
        host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return AudioPlayer.getPlayState() == 1;
            }
        }, 5000);
        // The wait above does not fail by itself; this check does. State 1 is taken as playing.
        assertEquals(1, AudioPlayer.getPlayState());

        answerHomework101();
        List<String> answers = new ArrayList<String>();
        for (BigQuestion question : activity.getBigQuestions()) {
            // Only the first small question of each big question is collected; the second blank of
            // II is checked on its own below.
            answers.add(question.getSmallQuestions().get(0).getUseranswer());
        }
        // The letter (type 7) is of no type the screen takes and is left out.
        assertEquals(Arrays.asList("am,,are", "apple", "A", "{\"parent\":{\"z1\":\"B\",\"z2\":\"A\"}}", "hello",
                "Mum and me."), answers);
        // Big question 1, small question 1: the second word typed.
        assertEquals("pear", activity.getSmallQuestion(1, 1).getUseranswer());

        // Leaving keeps the answers and the count done; the list shows the letter still to do.
        activity.onBackPressed();
        host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return activity.isFinishing();
            }
        }, 10000);
        // The table for task 101 and student 7 keeps the second choice after leaving: big question
        // 2, small question 1.
        assertEquals("A", BigQuestion.getAllList("101", "7").get(2).getInfo().get(1).getUseranswer());
        finishedThenBack();
        waitForText("1题未做");
    }

    @Test
    public void aWrittenAnswerWithMarkupCharactersIsKeptAsTypedWhenTheHomeworkOpensAgain() {
        openHomework("Unit 1 homework");
        download();
        // "<" would start a tag if the stored answer were read as markup.
        type(views(page(1, "IIWrite the words."), R.id.answer_completion1tab_input_editview).get(0), "a<b");
        host.current.onBackPressed();
        finishedThenBack();
        // Opened again, the stored answer is shown as typed, not read as markup, and stays as it was.
        tap("Unit 1 homework");
        HomeWorkActivity again = (HomeWorkActivity) follow(HomeWorkActivity.class);
        View blank = views(page(1, "IIWrite the words."), R.id.answer_completion1tab_input_editview).get(0);
        assertEquals("a<b", ((TextView) blank).getText().toString());
        // Both the screen and the model must hold the text as typed.
        assertEquals("a<b", again.getSmallQuestion(1, 0).getUseranswer());
    }

    @Test
    public void aPracticeRedoneAfterItsReportStartsWithItsAnswersCleared() {
        // The practice comes from the chosen textbook, not from a class.
        textbookChosen("3");
        host.start(intent(NewHomeWorkActivity.class));
        tap("Unit 1 Hello");
        tap("Unit 1 practice");
        follow(HomeWorkActivity.class);
        download();
        tapIn(page(0, "IChoose the right answer."), "A: Fine, thank you.");
        tap("答题卡");
        follow(AnswerSheetActivity.class);
        click(R.id.answer_sheet_save_tv);
        tap("提交");
        // With seen 0, any taskupload call made so far counts.
        waitForCall("task/taskupload", 0);
        finishedThenBack();
        HomeWorkReportActivity report = (HomeWorkReportActivity) follow(HomeWorkReportActivity.class);
        waitForText("100%");
        report.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        finishedThenBack();
        // Done again from the practice list, the answer handed in is gone, shown and stored.
        tap("Unit 1 practice");
        HomeWorkActivity redo = (HomeWorkActivity) follow(HomeWorkActivity.class);
        waitForText("IChoose the right answer.");
        assertEquals("", redo.getSmallQuestion(0, 0).getUseranswer());
        // Cleared means an empty string, on screen and in the table for task 201 and student 7.
        assertEquals("", BigQuestion.getAllList("201", "7").get(0).getInfo().get(0).getUseranswer());
    }

    /**
     * The sent item whose test_id is smallId; a missing item fails the test.
     */
    private static JsonObject item(JsonObject sent, String smallId) {
        for (JsonElement item : sent.getAsJsonArray("list")) {
            if (item.getAsJsonObject().get("test_id").getAsString().equals(smallId)) {
                return item.getAsJsonObject();
            }
        }
        throw new AssertionError("not sent: " + smallId);
    }

    @Test
    public void j40_handInAndTheListShowsTheScore() {
        openHomework("Unit 1 homework");
        download();
        answerHomework101();
        tap("答题卡");
        follow(AnswerSheetActivity.class);
        click(R.id.answer_sheet_save_tv);
        tap("提交");
        JsonObject sent = waitForCall("task/taskupload", 0).json.getAsJsonObject("data");
        assertEquals("101", sent.get("task_id").getAsString());
        assertEquals("7", sent.get("id").getAsString());
        // Eight items: one per small question of homework 101, from 10111 to 10161.
        assertEquals(8, sent.getAsJsonArray("list").size());
        // 10111 holds both blanks ("am,,are") and is marked wrong because one blank is wrong.
        assertEquals("0", item(sent, "10111").get("istrue").getAsString());
        assertEquals("1", item(sent, "10121").get("istrue").getAsString());
        assertEquals("1", item(sent, "10141").get("istrue").getAsString());
        // Each item carries its big question's id as task_id: 10132 sits under 1013.
        assertEquals("1013", item(sent, "10132").get("task_id").getAsString());
        // Two wrong of the eight marked (the type 6 question is not marked, the letter not done).
        // The sheet's result reaches the homework, which closes and hands 1004 to the home.
        finishedThenBack();
        HomeWorkReportActivity report = (HomeWorkReportActivity) follow(HomeWorkReportActivity.class);
        JsonObject result = host.server.state.getAsJsonObject("homework").getAsJsonObject("results")
                .getAsJsonObject("7").getAsJsonObject("101");
        // 5 right of 8 is 62.5%, kept as 62.
        assertEquals("62", result.get("correct").getAsString());
        waitForText("62%");
        report.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        finishedThenBack();
        waitForText("62%");
        // The study report lists it among the teacher's homework.
        host.start(intent(ReportActivity.class));
        waitForText("Unit 1 homework");
        waitForText("62%");
    }

    /** Homework 101 as student 7 handed it in earlier (the answers of answerHomework101). */
    private void handedIn() {
        JsonObject answers = new JsonObject();
        // Keyed by small question id, with the values answerHomework101 leaves.
        String[][] given = {{"10111", "am,,are"}, {"10121", "apple"}, {"10122", "pear"}, {"10131", "A"}, {"10132", "A"},
                {"10141", "{\"parent\":{\"z1\":\"B\",\"z2\":\"A\"}}"}, {"10151", "hello"}, {"10161", "Mum and me."}};
        for (String[] answer : given) {
            answers.addProperty(answer[0], answer[1]);
        }
        JsonObject result = new JsonObject();
        result.addProperty("has_done", "1");
        result.addProperty("correct", "62");
        result.add("answers", answers);
        JsonObject results = new JsonObject();
        results.add("101", result);
        host.server.state.getAsJsonObject("homework").getAsJsonObject("results").add("7", results);
    }

    @Test
    public void j41_reportOfAHandedInHomeworkOpensItsQuestions() {
        handedIn();
        inClass();
        host.start(intent(NewHomeWorkActivity.class));
        tap("老师作业");
        waitForText("62%");
        tap("Unit 1 homework");
        follow(HomeWorkReportActivity.class);
        // Counted here from the answers: 5 right of the 8 marked; the type 6 one is subjective.
        waitForText("62%");
        waitForText("包含1道主观题");
        // Tapping question number 1 in the report opens the homework to do again.
        tap("1");
        HomeWorkActivity redo = (HomeWorkActivity) follow(HomeWorkActivity.class);
        assertTrue(redo.isDoWorkReDo());
        waitForText("正确答案：is");
    }

    @Test
    public void reportCountsExamplesAndTalkApartAndTruncatesTheRate() {
        JsonObject hw = host.server.state.getAsJsonObject("homework");
        // The seed is written with single quotes and bare names, which Gson's JsonParser reads
        // leniently. Task 103 is in class 20210103, the one inClass sets.
        hw.getAsJsonArray("tasks").add(JsonParser.parseString("{taskid: '103', name: 'Quiz', classId: '20210103',"
                + " updated: '2026-11-02 08:00:00', questions: ["
                + "{bigid: '1031', type: '3', directions: 'Choose.', info: ["
                + "{smallid: 'a', answer: 'A'}, {smallid: 'b', answer: 'B'}, {smallid: 'c', answer: 'C'},"
                + " {smallid: 'example', answer: ''}]},"
                + "{bigid: '1032', type: '6', directions: 'Talk.', info: [{smallid: 'talk', answer: 'Hi.'}]}]}"));
        // a and b are right and c is wrong. The report recounts these, whatever "correct" says.
        hw.getAsJsonObject("results").add("7", JsonParser.parseString("{'103': {has_done: '1', correct: '66',"
                + " answers: {a: 'A', b: 'B', c: 'A', talk: 'Hello.'}}}"));
        // The report is opened directly with the task id, without going through the homework list.
        host.start(intent(HomeWorkReportActivity.class).putExtra("homework_task_id", "103"));
        // 2 right of 3 marked is 66.6%, shown as 66%; the example and the talk are subjective.
        waitForText("66%");
        waitForText("包含2道主观题");
    }

    @Test
    public void aRejectedHandInKeepsTheSheetAndTheHomeworkUndone() {
        openHomework("Unit 2 homework");
        download();
        type(views(page(0, "IFill in the blank."), R.id.answer_completion1_input_editview).get(0), "is");
        tap("答题卡");
        follow(AnswerSheetActivity.class);
        waitForText("已完成");
        // The teacher withdraws the homework meanwhile.
        JsonArray tasks = host.server.state.getAsJsonObject("homework").getAsJsonArray("tasks");
        // Index 1 of the seed's tasks is taken as homework 102; once it is removed, the server
        // refuses the upload.
        tasks.remove(1);
        click(R.id.answer_sheet_save_tv);
        tap("提交");
        waitForCall("task/taskupload", 0);
        waitForText("提交失败");
        // The error dialog must close before the screen is checked.
        host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        }, 5000);
        assertFalse(host.current.isFinishing());
        // The homework stays not done, and its one big question stays stored.
        assertEquals("0", HomeWorkListEntity.selectOne("102").get(0).getHas_done());
        assertEquals(1, BigQuestion.getAllList("102", "7").size());
    }
}
