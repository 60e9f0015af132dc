/*
 * Stores and loads the small questions belonging to wrong-answer big questions in the local table
 * error_smallquestion, keyed by bigid, smallid and the logged-in user's id read from Token. Rows
 * are normally written through ErrorListBigQuestion.saveOrUpdate, which sets studentid and bigid
 * and then calls saveOrUpdate here. Reads and deletes filter by the same user id, and reads also
 * filter by bigid where they take one. Database errors are printed and swallowed instead of
 * thrown.
 */
package com.nordaza.code.model.newhomework;

import com.android.volley.db.DbException;
import com.android.volley.db.annotation.Column;
import com.android.volley.db.annotation.Table;
import com.android.volley.db.sqlite.Selector;
import com.android.volley.db.sqlite.WhereBuilder;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;

import java.util.List;

@Table(name = "error_smallquestion")
public class ErrorListSmallQuestion extends BaseModel {

    @Column(name = "id", isId = true, autoGen = true)
    public int id = 0;

    /**
     * Links the row to its big question; it is null until set, and
     * ErrorListBigQuestion.saveOrUpdate copies it from the parent.
     */
    @Column(name = "bigid")
    private String bigid;

    /**
     * No method in this class sets it: save and saveOrUpdate store whatever the caller put here,
     * while every query matches it against the current user's id.
     */
    @Column(name = "studentid")
    private String studentid = "";

    @Column(name = "useranswer")
    private String useranswer;

    @Column(name = "smallid")
    private String smallid;

    @Column(name = "question_id")
    private String question_id;

    @Column(name = "question")
    private String question;

    @Column(name = "choose")
    private String choose;

    @Column(name = "answer")
    private String answer;

    @Column(name = "score")
    private String score;

    @Column(name = "order")
    private String order;

    @Column(name = "status")
    private String status;

    @Override
    public String toString() {
        return "error_smallquestion { " +
                "id=" + id +
                ", useranswer='" + useranswer + '\'' +
                ", smallid='" + smallid + '\'' +
                ", question_id='" + question_id + '\'' +
                ", question='" + question + '\'' +
                ", choose='" + choose + '\'' +
                ", answer='" + answer + '\'' +
                ", score='" + score + '\'' +
                ", order='" + order + '\'' +
                ", status='" + status + '\'' +
                ", bigid='" + bigid + '\'' +
                ", studentid='" + studentid + '\'' +
                '}';
    }

    /**
     * Plain insert with no user stamping or duplicate check; saveOrUpdate uses it as its fallback.
     */
    public static void save(ErrorListSmallQuestion data) {
        try {
            KutingshuoLibrary.getInstance().dbTools.save(data);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void saveOrUpdate(ErrorListSmallQuestion data) {
        try {
            // Removes any stored row with the same bigid and smallid for the current user before
            // writing, so saving again replaces the row instead of duplicating it. The delete uses
            // the current user's id, not the row's studentid, so the two must agree for the old
            // row to be found.
            KutingshuoLibrary.getInstance().dbTools.delete(ErrorListSmallQuestion.class, WhereBuilder.b("bigid", "==", data.getBigid())
                    .and("studentid", "==", Token.getInstance().userMsgModel.getId())
                    .and("smallid", "==", data.getSmallid()));
            KutingshuoLibrary.getInstance().dbTools.replace(data);
        } catch (DbException e) {
            // If the delete or the replace fails, the row is inserted with save instead.
            ErrorListSmallQuestion.save(data);
            e.printStackTrace();
        }
    }

    /**
     * Clears every small question of this user, across all bigids, then writes the given ones; a
     * null or empty list leaves the table unchanged. Items keep the studentid they arrive with.
     */
    public static void saveSmallQuestionList(List<ErrorListSmallQuestion> data) {
        if (!CheckUtil.isEmpty(data)) {
            ErrorListSmallQuestion.delAll();
            for (ErrorListSmallQuestion question : data) {
                ErrorListSmallQuestion.saveOrUpdate(question);
            }
        }
    }

    /**
     * Matches on smallid and user only, so rows with that smallid under any bigid are removed.
     */
    public static void delSmallQuestion(String smallid) {
        try {
            KutingshuoLibrary.getInstance().dbTools.delete(ErrorListSmallQuestion.class,
                    WhereBuilder.b("studentid", "==", Token.getInstance().userMsgModel.getId()).and("smallid", "==", smallid));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every small question of the current user, whatever its bigid;
     * ErrorListBigQuestion.delAll calls this after clearing the big questions.
     */
    public static void delAll() {
        try {
            KutingshuoLibrary.getInstance().dbTools.delete(ErrorListSmallQuestion.class,
                    WhereBuilder.b("studentid", "==", Token.getInstance().userMsgModel.getId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the current user's small questions for one bigid, or null if the query throws;
     * ErrorListBigQuestion.getAllList uses it to fill info.
     */
    public static List<ErrorListSmallQuestion> getAllList(String bigid) {
        List<ErrorListSmallQuestion> data = null;
        try {
            data = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(ErrorListSmallQuestion.class)
                    .where(WhereBuilder.b("studentid", "==", Token.getInstance().userMsgModel.getId()).and("bigid", "==", bigid)));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Filters by user, bigid and smallid, with the smallid condition added on the Selector after
     * where. Returns the first match or null; if two rows are stored for B1/S1, only the first in
     * the result list is returned.
     */
    public static ErrorListSmallQuestion getQuestion(String bigid, String smallid) {
        List<ErrorListSmallQuestion> data = null;
        try {
            data = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(ErrorListSmallQuestion.class)
                    .where(WhereBuilder.b("studentid", "==", Token.getInstance().userMsgModel.getId()).and("bigid", "==", bigid))
                    .and("smallid", "==", smallid));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (!CheckUtil.isEmpty(data)) {
            return data.get(0);
        }
        return null;
    }

    public String getBigid() {
        return bigid;
    }

    public void setBigid(String bigid) {
        this.bigid = bigid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStudentid() {
        return studentid;
    }

    public void setStudentid(String studentid) {
        this.studentid = studentid;
    }

    public String getUseranswer() {
        return useranswer;
    }

    public void setUseranswer(String useranswer) {
        this.useranswer = useranswer;
    }

    public String getSmallid() {
        return smallid;
    }

    public void setSmallid(String smallid) {
        this.smallid = smallid;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getChoose() {
        return choose;
    }

    public void setChoose(String choose) {
        this.choose = choose;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
