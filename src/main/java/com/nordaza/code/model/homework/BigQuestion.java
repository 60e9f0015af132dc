package com.nordaza.code.model.homework;

import com.android.volley.db.DbException;
import com.android.volley.db.annotation.Column;
import com.android.volley.db.annotation.Table;
import com.android.volley.db.sqlite.Selector;
import com.android.volley.db.sqlite.WhereBuilder;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;

import java.util.List;

/**
 * 大题数据
 * One big question of a homework, as the server sends it (task/subjectlist, task/errorlist:
 * {data:{base_url, list:[BigQuestion{..., info:[SmallQuestion]}]}}) and as it is kept in
 * book.db. Rows are kept per student; iswrong picks the store: 0 the task's own copy (by taskid),
 * 1 the wrong-question book with the user's answers, 2 the wrong-question list as the server last
 * sent it. Its small questions are stored in SmallQuestion's table under the same studentId,
 * workid (= taskid), question_id (= bigid) and iswrong, which is how they are found again.
 */
@Table(name = "bigquestion")
public class BigQuestion extends BaseModel {
    /**
     * This local row id is not the server's. findList orders by it, and saveOrUpdate identifies
     * rows by bigid, taskid, studentId and iswrong instead.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id = 0;  //主键自增
    @Column(name = "bigid")
    private String bigid = "";  //服务器id
    @Column(name = "taskid")
    private String taskid = "";  //作业id
    @Column(name = "studentId")
    public String studentId = "";  //学生id
    @Column(name = "iswrong")
    private int iswrong = 0;  //0:正常 1:错题 2:错题(服务器原题)
    @Column(name = "type")
    private String type = "";  //题型 1-6
    @Column(name = "type_content")
    private String type_content = "";
    @Column(name = "directions")
    private String directions = "";  //题目要求
    @Column(name = "text")
    private String text = "";
    @Column(name = "shared_info")
    private String shared_info = "";
    @Column(name = "image")
    private String image = "";
    @Column(name = "audio")
    private String audio = "";
    @Column(name = "bookname")
    private String bookname = "";
    @Column(name = "updated")
    private String updated = "";

    /**
     * Not columns: base_url, data and list belong to the reply; info holds the small questions,
     * which getAllList and the wrong-list getters load from SmallQuestion's table.
     */
    private String base_url = "";
    public BigQuestion data = null;
    public List<BigQuestion> list = null;
    /**
     * info is null until findList loads it or the parser fills it from a reply.
     */
    public List<SmallQuestion> info = null;

    /**
     * The task's own questions (iswrong 0) of one student, each with its small questions. Returns
     * null when the query fails.
     */
    public static List<BigQuestion> getAllList(String taskId, String studentId) {
        // The small questions come from the same task, student and store. If any query fails the
        // result is null, not an empty list.
        return findList(WhereBuilder.b("taskid", "==", taskId).and("studentId", "==", studentId).and("iswrong", "==", 0));
    }

    /**
     * The current student's wrong-question book (iswrong 1).
     */
    public static List<BigQuestion> getWrongAllList() {
        // A current user is required: Token.getInstance().userMsgModel must be set when this is
        // called.
        return findList(WhereBuilder.b("studentId", "==", Token.getInstance().userMsgModel.getId()).and("iswrong", "==", 1));
    }

    /**
     * The current student's wrong-question list as the server last sent it (iswrong 2).
     */
    public static List<BigQuestion> getWrongAllListTypeTwo() {
        return findList(WhereBuilder.b("studentId", "==", Token.getInstance().userMsgModel.getId()).and("iswrong", "==", 2));
    }

    /**
     * Each big question costs one more query for its small questions. Only DbException is caught;
     * any other exception reaches the caller.
     */
    private static List<BigQuestion> findList(WhereBuilder where) {
        List<BigQuestion> bigQuestions = null;
        try {
            bigQuestions = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(BigQuestion.class).where(where).orderBy("id"));
            if (!CheckUtil.isEmpty(bigQuestions)) {
                for (BigQuestion question : bigQuestions) {
                    // The small-question store is picked by the row's own iswrong. Loading from
                    // another store would attach another copy's answers.
                    if (question.getIswrong() == 1) {
                        question.setInfo(SmallQuestion.getWrongAllList(question.getTaskid(), question.getBigid(), question.getStudentId()));
                    } else if (question.getIswrong() == 2) {
                        question.setInfo(SmallQuestion.getWrongAllListTypeTwo(question.getTaskid(), question.getBigid(), question.getStudentId()));
                    } else {
                        question.setInfo(SmallQuestion.getAllList(question.getTaskid(), question.getBigid(), question.getStudentId()));
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bigQuestions;
    }

    /**
     * studentId and iswrong are taken from each question as given; unlike saveWrongList, nothing
     * stamps them here.
     */
    public static void saveAllList(boolean isReplace, List<BigQuestion> bigQuestions) {
        if (!CheckUtil.isEmpty(bigQuestions)) {
            for (BigQuestion question : bigQuestions) {
                saveOrUpdate(isReplace, question);
            }
        }
    }

    /**
     * Writes the question over its stored row (same bigid, taskid, studentId and iswrong) and
     * each of its small questions over theirs, stamping them with the question's keys first.
     * With isReplace (a copy fresh from the server) the stored small questions of this question
     * are dropped first, so only the given ones remain.
     */
    public static void saveOrUpdate(boolean isReplace, BigQuestion question) {
        try {
            // Identity is the four key columns, not the auto id, so the old row is deleted first.
            // This leaves at most one row per key.
            KutingshuoLibrary.getInstance().dbTools.delete(BigQuestion.class, keyOf(question));
            // Without isReplace, stored small questions missing from the new list stay in the
            // table.
            if (isReplace) {
                KutingshuoLibrary.getInstance().dbTools.delete(SmallQuestion.class, WhereBuilder.b("question_id", "==", question.getBigid())
                        .and("workid", "==", question.getTaskid()).and("studentId", "==", question.getStudentId())
                        .and("iswrong", "==", question.getIswrong()));
            }
            // A failure in this block is only printed, and the small questions below are saved
            // anyway.
            KutingshuoLibrary.getInstance().dbTools.replace(question);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // This writes into the caller's SmallQuestion objects.
        if (!CheckUtil.isEmpty(question.getInfo())) {
            for (SmallQuestion smallQuestion : question.getInfo()) {
                // These four fields are what the SmallQuestion getters filter on, so they must be
                // set before each save or the row is never found again.
                smallQuestion.setStudentId(question.getStudentId());
                smallQuestion.setWorkid(question.getTaskid());
                smallQuestion.setQuestion_id(question.getBigid());
                smallQuestion.setIswrong(question.getIswrong());
                SmallQuestion.saveOrUpdate(smallQuestion);
            }
        }
    }

    private static WhereBuilder keyOf(BigQuestion question) {
        return WhereBuilder.b("bigid", "==", question.getBigid()).and("taskid", "==", question.getTaskid())
                .and("studentId", "==", question.getStudentId()).and("iswrong", "==", question.getIswrong());
    }

    /**
     * Saves the list into the current student's wrong-question book (iswrong 1).
     */
    public static void saveErrorList(List<BigQuestion> bigQuestions) {
        saveWrongList(1, bigQuestions);
    }

    /**
     * Saves the list as the server's wrong-question list (iswrong 2).
     */
    public static void saveErrorQuestionList(List<BigQuestion> bigQuestions) {
        saveWrongList(2, bigQuestions);
    }

    private static void saveWrongList(int isWrong, List<BigQuestion> bigQuestions) {
        if (!CheckUtil.isEmpty(bigQuestions)) {
            for (BigQuestion question : bigQuestions) {
                // This overwrites studentId and iswrong on the caller's objects. After
                // saveErrorList, for example, they carry iswrong 1.
                question.setStudentId(Token.getInstance().userMsgModel.getId());
                question.setIswrong(isWrong);
                // false keeps any small questions already stored for this question in this store;
                // the given ones are added or overwritten.
                saveOrUpdate(false, question);
            }
        }
    }

    public static void delWrongAll() {
        delWrong(1);
    }

    public static void delWrongAllTypeTwo() {
        delWrong(2);
    }

    /**
     * Clears one wrong-question store of the current student, big questions and small ones.
     */
    private static void delWrong(int isWrong) {
        // A failed delete is only printed, and the small questions are cleared regardless.
        try {
            KutingshuoLibrary.getInstance().dbTools.delete(BigQuestion.class,
                    WhereBuilder.b("studentId", "==", Token.getInstance().userMsgModel.getId()).and("iswrong", "==", isWrong));
        } catch (DbException e) {
            e.printStackTrace();
        }
        SmallQuestion.delErrorSmallQuestion(isWrong);
    }

    /**
     * Drops one student's stored copy of a task (iswrong 0), big questions and small ones, so it
     * is loaded again from the server. The wrong-question stores are kept.
     */
    public static void deleteTask(String taskId, String studentId) {
        try {
            // Both deletes share one try, so if the first fails the small questions are not
            // deleted.
            KutingshuoLibrary.getInstance().dbTools.delete(BigQuestion.class,
                    WhereBuilder.b("taskid", "==", taskId).and("studentId", "==", studentId).and("iswrong", "==", 0));
            KutingshuoLibrary.getInstance().dbTools.delete(SmallQuestion.class,
                    WhereBuilder.b("workid", "==", taskId).and("studentId", "==", studentId).and("iswrong", "==", 0));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public String getBigid() {
        return bigid;
    }

    public String getTaskid() {
        return taskid;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public int getIswrong() {
        return iswrong;
    }

    public void setIswrong(int iswrong) {
        this.iswrong = iswrong;
    }

    public String getType() {
        return type;
    }

    public String getType_content() {
        return type_content;
    }

    public String getDirections() {
        return directions;
    }

    public String getText() {
        return text;
    }

    public String getShared_info() {
        return shared_info;
    }

    public String getImage() {
        return image;
    }

    public String getAudio() {
        return audio;
    }

    public String getBookname() {
        return bookname;
    }

    public String getUpdated() {
        return updated;
    }

    public String getBase_url() {
        return base_url;
    }

    public BigQuestion getData() {
        return data;
    }

    public List<BigQuestion> getList() {
        return list;
    }

    public List<SmallQuestion> getInfo() {
        return info;
    }

    public void setInfo(List<SmallQuestion> info) {
        this.info = info;
    }

    /**
     * The same list as getInfo.
     */
    public List<SmallQuestion> getSmallQuestions() {
        return info;
    }

    /**
     * 小题数量
     */
    public int getSmallQuestionNum() {
        // This gives 0 when info is null or empty.
        return CheckUtil.isEmpty(info) ? 0 : info.size();
    }
}
