/*
 * Stores and loads a student's wrong-answer big questions in the local table
 * error_bigquestion_list through the shared dbTools instance. Every query and delete here is
 * limited to the logged-in user's id, read from Token, and save and saveOrUpdate stamp that id on
 * the row before writing it. Writes run saveErrorList, then delAll, then saveOrUpdate for each
 * question, and saveOrUpdate also writes the attached small questions through
 * ErrorListSmallQuestion. Reads run through getAllList, which reattaches each question's small
 * questions by bigid. Database errors are printed and swallowed, so callers get null or a partial
 * result instead of an exception.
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

@Table(name = "error_bigquestion_list")
public class ErrorListBigQuestion extends BaseModel {

    @Column(name = "id", isId = true, autoGen = true)
    public int id = 0;

    /**
     * Question key: saveOrUpdate and the delete and lookup methods match rows on it, and it links
     * small questions to this one.
     */
    @Column(name = "bigid")
    private String bigid = "";

    @Column(name = "type")
    private String type = "";

    @Column(name = "type_content")
    private String type_content = "";

    @Column(name = "score")
    private String score = "";

    @Column(name = "directions")
    private String directions = "";

    @Column(name = "taskid")
    private String taskid = "";

    @Column(name = "text")
    private String text = "";

    @Column(name = "shared_info")
    private String shared_info = "";

    @Column(name = "image")
    private String image = "";

    @Column(name = "audio")
    private String audio = "";

    @Column(name = "title")
    private String title = "";

    @Column(name = "base_url")
    private String base_url = "";

    /**
     * Owner of the row; save and saveOrUpdate overwrite it with the logged-in user's id, whatever
     * the caller set.
     */
    @Column(name = "studentid")
    private String studentid = "";

    private ErrorListBigQuestion data = null;
    private List<ErrorListBigQuestion> list = null;
    private List<ErrorListSmallQuestion> info = null;

    @Override
    public String toString() {
        return "error_bigquestion_list { " +
                "id=" + id +
                ", bigid='" + bigid + '\'' +
                ", type='" + type + '\'' +
                ", type_content='" + type_content + '\'' +
                ", score='" + score + '\'' +
                ", directions='" + directions + '\'' +
                ", taskid='" + taskid + '\'' +
                ", text='" + text + '\'' +
                ", shared_info='" + shared_info + '\'' +
                ", image='" + image + '\'' +
                ", audio='" + audio + '\'' +
                ", title='" + title + '\'' +
                ", base_url='" + base_url + '\'' +
                ", studentid='" + studentid + '\'' +
                '}';
    }

    /**
     * Plain insert after stamping the current user's id, with no duplicate check; any DbException
     * is printed, not thrown. It is also the fallback path of saveOrUpdate.
     */
    public static void save(ErrorListBigQuestion data) {
        try {
            data.setStudentid(Token.getInstance().userMsgModel.getId());
            KutingshuoLibrary.getInstance().dbTools.save(data);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void saveOrUpdate(ErrorListBigQuestion data) {
        try {
            data.setStudentid(Token.getInstance().userMsgModel.getId());
            // Delete first so a question already stored for this user under the same bigid is
            // replaced instead of duplicated; for example, saving bigid B1 twice leaves one B1
            // row.
            KutingshuoLibrary.getInstance().dbTools.delete(ErrorListBigQuestion.class, WhereBuilder.b("bigid", "==", data.getBigid())
                    .and("studentid", "==", Token.getInstance().userMsgModel.getId()));
            KutingshuoLibrary.getInstance().dbTools.replace(data);
            // Skipped when info is null or empty, so a question with no small questions writes
            // only its own row. Otherwise each small question gets this user's id and this bigid
            // before it is written, which is what the small-question delete and getAllList match
            // on.
            if (!CheckUtil.isEmpty(data) && !CheckUtil.isEmpty(data.getInfo())) {
                for (ErrorListSmallQuestion smallQuestion : data.getInfo()) {
                    smallQuestion.setStudentid(Token.getInstance().userMsgModel.getId());
                    smallQuestion.setBigid(data.getBigid());
                    ErrorListSmallQuestion.saveOrUpdate(smallQuestion);
                }
            }
        } catch (DbException e) {
            // On any database error the question is inserted again with save; small questions not
            // yet written at that point are not written by this path.
            ErrorListBigQuestion.save(data);
            e.printStackTrace();
        }
    }

    /**
     * Replaces the user's whole stored list: clears both tables for this user, then writes each
     * question together with its small questions. A null or empty list changes nothing, so the old
     * data stays.
     */
    public static void saveErrorList(List<ErrorListBigQuestion> data) {
        if (!CheckUtil.isEmpty(data)) {
            ErrorListBigQuestion.delAll();
            for (ErrorListBigQuestion question : data) {
                ErrorListBigQuestion.saveOrUpdate(question);
            }
        }
    }

    /**
     * Deletes only the big-question row; its small questions under the same bigid are left in
     * place.
     */
    public static void delBigQuestion(String bigid) {
        try {
            KutingshuoLibrary.getInstance().dbTools.delete(ErrorListBigQuestion.class,
                    WhereBuilder.b("studentid", "==", Token.getInstance().userMsgModel.getId()).and("bigid", "==", bigid));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes this user's big questions, then all of this user's small questions; other users'
     * rows remain. If the first delete throws, the small questions are not deleted.
     */
    public static void delAll() {
        try {
            KutingshuoLibrary.getInstance().dbTools.delete(ErrorListBigQuestion.class,
                    WhereBuilder.b("studentid", "==", Token.getInstance().userMsgModel.getId()));
            ErrorListSmallQuestion.delAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads this user's big questions, then runs one query per question to fill info with its
     * small questions. Returns null if the first query throws.
     */
    public static List<ErrorListBigQuestion> getAllList() {
        List<ErrorListBigQuestion> listData = null;
        try {
            listData = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(ErrorListBigQuestion.class).where(WhereBuilder.b("studentid", "==", Token.getInstance().userMsgModel.getId())));
            if (!CheckUtil.isEmpty(listData)) {
                for (int i = 0; i < listData.size(); i++) {
                    List<ErrorListSmallQuestion> list = ErrorListSmallQuestion.getAllList(listData.get(i).getBigid());
                    listData.get(i).setInfo(list);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return listData;
    }

    /**
     * Returns the first row matching this user and bigid, or null when no row matches or the query
     * fails.
     */
    public static ErrorListBigQuestion getQuestion(String bigid) {
        List<ErrorListBigQuestion> listData = null;
        try {
            listData = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(ErrorListBigQuestion.class)
                    .where(WhereBuilder.b("studentid", "==", Token.getInstance().userMsgModel.getId())
                            .and("bigid", "==", bigid)));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (!CheckUtil.isEmpty(listData)) {
            return listData.get(0);
        }
        return null;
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

    public String getBase_url() {
        return base_url;
    }

    public void setBase_url(String base_url) {
        this.base_url = base_url;
    }

    public ErrorListBigQuestion getData() {
        return data;
    }

    public void setData(ErrorListBigQuestion data) {
        this.data = data;
    }

    public List<ErrorListSmallQuestion> getInfo() {
        return info;
    }

    public void setInfo(List<ErrorListSmallQuestion> info) {
        this.info = info;
    }

    public List<ErrorListBigQuestion> getList() {
        return list;
    }

    public void setList(List<ErrorListBigQuestion> list) {
        this.list = list;
    }

    public String getBigid() {
        return bigid;
    }

    public void setBigid(String bigid) {
        this.bigid = bigid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType_content() {
        return type_content;
    }

    public void setType_content(String type_content) {
        this.type_content = type_content;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getDirections() {
        return directions;
    }

    public void setDirections(String directions) {
        this.directions = directions;
    }

    public String getTaskid() {
        return taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getShared_info() {
        return shared_info;
    }

    public void setShared_info(String shared_info) {
        this.shared_info = shared_info;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
