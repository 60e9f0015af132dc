/*
 * Checks that a student's study work kept in the local course and practice tables reaches the test
 * server's endpoints, with recordings, and that each uploaded row is then marked as no longer
 * waiting. Each test seeds or records work, opens a screen, runs the service commands that screen
 * starts, and waits on the server's state before reading its last calls. The fake server's state
 * and the host come from StudyTestBase. Uploads run asynchronously, so results are read only after
 * a polled wait succeeds.
 */
package com.nordaza.code.service;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nordaza.code.AppHost;
import com.nordaza.code.CActivityGroup;
import com.nordaza.code.activity.StudyActivity;
import com.nordaza.code.activity.study.PointReadUnitActivity;
import com.nordaza.code.activity.study.StudyTestBase;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.BookDB.NewCourseModel;
import com.nordaza.code.model.XML.PracticeQuestionXML;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J29: what the student did is uploaded, with the recordings, and reported. */
@RunWith(RobolectricTestRunner.class)
public class ServiceKTSTest extends StudyTestBase {

    /**
     * Reads the server's "study" state afresh on every call, so a polled condition sees uploads
     * that finish after the test began.
     */
    private JsonObject study() {
        return host.server.state.getAsJsonObject("study");
    }

    /**
     * Polls until the server holds exactly count recordings and fails the test after 10 s; the
     * match is exact, so an extra recording also keeps it waiting.
     */
    private void waitForRecordings(final int count) {
        assertTrue(host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return study().getAsJsonArray("recordings").size() == count;
            }
        }, 10000));
    }

    @Test
    public void j29_scoreUploadedWithItsRecordingAndReported() {
        // With the microphone hearing voice, the recording made on the page scores the 100
        // asserted below.
        microphoneHears(true);
        Activity page = openLesson("Unit 1 Hello!", "Part A Let's talk");
        waitForText("Hello! I'm Sarah.");
        recordOnPage(page);
        // leaving the page saves its scores and starts the upload
        host.start(new Intent(RuntimeEnvironment.getApplication(), PointReadUnitActivity.class));
        // runStartedCommands runs the service commands started so far and returns their codes;
        // 1000 must be among them.
        assertTrue(runStartedCommands().contains(1000));
        // The upload is asynchronous, so the server's calls are read only once its one recording
        // has arrived.
        waitForRecordings(1);

        // The first row of the latest sentence-log upload is the sentence just recorded.
        JsonObject row = host.server.lastCall("book/sentencelogsup").json.getAsJsonObject("data")
                .getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("3101", row.get("sentenceId").getAsString());
        assertEquals("100", row.get("score").getAsString());
        // One key is shared by the log row, the upload-token request and the stored recording.
        String path = "3/7/31/311/3101.wav";
        assertEquals(path, row.get("path").getAsString());
        assertEquals(path, host.server.lastCall("book/askfortoken").get("file"));
        JsonObject recording = study().getAsJsonArray("recordings").get(0).getAsJsonObject();
        assertEquals(path, recording.get("key").getAsString());
        // The stored size must equal the local file's length under the library's home folder, so
        // the whole file went up.
        assertEquals(new File(KutingshuoLibrary.getInstance().getHomeDir() + path).length(), recording.get("size").getAsLong());
        // Once uploaded, the course row's needUpdate is cleared to 0.
        assertEquals(0, NewCourseModel.getCouseList(311).get(0).needUpdate);

        JsonArray reportLogs = host.server.state.getAsJsonObject("main").getAsJsonArray("reportLogs");
        // The last entry of reportLogs is the newest report.
        JsonObject reported = reportLogs.get(reportLogs.size() - 1).getAsJsonObject();
        assertEquals("新标准英语 三年级上册", reported.get("report").getAsString());
        assertEquals("Part A Let's talk", reported.getAsJsonObject("row").get("coursename").getAsString());
        assertEquals("100", reported.getAsJsonObject("row").get("score").getAsString());
    }

    /** A sentence of unit 1 whose progress waits for upload. */
    private void waitingSentence(int id, int courseId, String student, int isread) {
        // id and curriculumId share the given id; needUpdate 1 leaves the row waiting for upload.
        // The tests pass isread 1 for a row expected at read/readlogsup and 0 for rows expected
        // among the sentence logs.
        NewCourseModel course = new NewCourseModel();
        course.id = id;
        course.curriculumId = id;
        course.courseId = courseId;
        course.unitId = 31;
        course.bookId = 3;
        course.studentId = student;
        course.score = 80;
        course.listen = 1;
        course.record = 1;
        course.createTime = 1773576000;
        course.isread = isread;
        course.needUpdate = 1;
        NewCourseModel.saveOrUpdate(course);
    }

    @Test
    public void readLogsAndPracticeAnswersGoToTheirOwnEndpoints() throws Exception {
        waitingSentence(3103, 312, "7", 1);
        PracticeQuestionXML answer = new PracticeQuestionXML();
        answer.id = "q1";
        answer.studentId = "7";
        answer.bookId = "3";
        answer.unitId = "31";
        answer.courseId = "311";
        answer.sentenceId = "3101";
        answer.type = "1";
        answer.score = 90;
        answer.needUpdate = 1;
        answer.recordmp3 = "3/7/practice/q1.wav";
        PracticeQuestionXML.saveOrUpdate(answer);
        // A 4-byte file at the answer's recordmp3 path gives it a recording to upload; mkdirs
        // creates the practice folder first.
        File recording = new File(KutingshuoLibrary.getInstance().getHomeDir() + answer.recordmp3);
        recording.getParentFile().mkdirs();
        Files.write(recording.toPath(), new byte[] {1, 2, 3, 4});

        // the main screen opens the study tab with the upload of the stored practice answers
        Activity study = host.start(new Intent(RuntimeEnvironment.getApplication(), StudyActivity.class)
                .putExtra(CActivityGroup.OPEN_SERVICE_KEY, true));
        // and a scored follow-read, when left, uploads its read logs
        ((BaseActivity) study).startCacheService();
        List<Integer> commands = runStartedCommands();
        // Both routes must have started: 1001 from the service extra and 1004 from
        // startCacheService.
        assertTrue(commands.contains(1001) && commands.contains(1004));
        // The one recording expected is the practice answer's file, checked below.
        waitForRecordings(1);

        assertEquals("3103", host.server.lastCall("read/readlogsup").json.getAsJsonObject("data")
                .getAsJsonArray("list").get(0).getAsJsonObject().get("sentenceId").getAsString());
        JsonObject question = host.server.lastCall("exercise/logquestionup").json.getAsJsonObject("data")
                .getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("q1", question.get("questionId").getAsString());
        assertEquals("90", question.get("score").getAsString());
        assertEquals("3/7/practice/q1.wav", study().getAsJsonArray("recordings").get(0).getAsJsonObject().get("key").getAsString());
        // The needUpdate flags are cleared after the responses arrive, so both are polled for up
        // to 5 s rather than asserted at once.
        assertTrue(host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return NewCourseModel.getCouseList(312).get(0).needUpdate == 0
                        && PracticeQuestionXML.getQuestion("q1").needUpdate == 0;
            }
        }, 5000));
    }

    @Test
    public void refusedLogsAreDroppedAndAnotherStudentsWaitForTheNextUpload() {
        // Two waiting rows for different students, "99" and "7", both with isread 0.
        waitingSentence(3102, 311, "99", 0);
        waitingSentence(3103, 312, "7", 0);
        Activity study = host.start(new Intent(RuntimeEnvironment.getApplication(), StudyActivity.class));
        // Runs the commands started by opening the screen, so the next run holds only the sync's.
        runStartedCommands();

        // one upload carries one student's rows: the first, whom the server does not know (1001)
        ((BaseActivity) study).startSyncService();
        runStartedCommands();
        assertTrue(host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // The refused row for student "99" still reaches needUpdate 0, so it is dropped
                // rather than retried.
                return NewCourseModel.getCouseList(311, "99").get(0).needUpdate == 0;
            }
        }, 5000));
        // The server kept no sentence log from the first upload.
        assertEquals(0, study().getAsJsonArray("sentenceLogs").size());
        // Student "7"'s row is still waiting after the first upload.
        assertEquals(1, NewCourseModel.getCouseList(312, "7").get(0).needUpdate);

        // the refused row is not sent again; the waiting one goes with the next upload
        ((BaseActivity) study).startSyncService();
        runStartedCommands();
        assertTrue(host.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return NewCourseModel.getCouseList(312, "7").get(0).needUpdate == 0;
            }
        }, 5000));
        // After the second upload the server holds exactly one log, student "7"'s.
        assertEquals(1, study().getAsJsonArray("sentenceLogs").size());
        assertEquals("7", study().getAsJsonArray("sentenceLogs").get(0).getAsJsonObject().get("id").getAsString());
    }
}
