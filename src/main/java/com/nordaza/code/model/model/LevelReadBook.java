/*
 * Caches reading-level rows in the local table level_readbook1, scoped to the current Token user,
 * an app id and the book id from NetBookModel, with each level holding a list of NewReadBook
 * books. The isBookSelf column separates two kinds of row. Graded reading is written by
 * saveOrUpdateGradeReadList, read by getLevelReadBookList and cleared by delLevelReadList. Free
 * reading uses saveOrUpdateBookSelfList, getBookSelfList and delBookSelfList in the same roles.
 * Writers stamp each level and its child books with these keys and store the children through
 * NewReadBook.saveOrUpdateHotReadList; readers query the levels, then refill each level's list
 * from NewReadBook by level id. Every query and delete filters on the current user and book id, so
 * rows are only seen under the user and book they were written with.
 */
package com.nordaza.code.model.model;

import com.android.volley.db.DbException;
import com.android.volley.db.annotation.Column;
import com.android.volley.db.annotation.Table;
import com.android.volley.db.sqlite.Selector;
import com.android.volley.db.sqlite.WhereBuilder;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * package: com.nordaza.code.model.model
 * describe:分级阅读列表
 */
@Table(name = "level_readbook1")
public class LevelReadBook extends BaseModel {
    @Column(name = "id", isId = true, autoGen = true)
    private int id = 0;

    @Column(name = "levelId")
    public String levelId = "";
    @Column(name = "levelName")
    public String levelName = "";
    @Column(name = "levelDescribe")
    public String levelDescribe = "";
    @Column(name = "studentId")
    public String studentId = "";
    @Column(name = "isBookSelf")
    public int isBookSelf = 0;//0自由阅读  1新的分级阅读
    @Column(name = "curriculumId")
    public String curriculumId = "";//课程id
    @Column(name = "appid")
    public int appid = -1;//课程appId
    /**
     * Stored as text built by string concatenation of NetBookModel.getBookId(), and every query
     * and delete compares against the same concatenation, so the written and queried forms match.
     */
    @Column(name = "current_bookid")
    public String current_bookid = "";//当前绘本所在的bookid
    //接口返回的分级阅读列表专属的
    public List<LevelReadBook> data = new ArrayList<>();
    //等级下对应的绘本列表
    public List<NewReadBook> list = new ArrayList<>();

    /**
     * Plain insert with errors printed and swallowed; the result is true whether or not the row
     * was written.
     */
    public static boolean save(LevelReadBook newBookReadModel) {
        try {
            KutingshuoLibrary.getInstance().dbTools.save(newBookReadModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Saves or updates the level row first. It then copies the level id, curriculum id, the given
     * appId and the current book id onto each child NewReadBook, and stores the children with kind
     * 1. Because the level is written before the child loop, an exception in the loop leaves the
     * level stored without its books. The result is always true.
     */
    public static boolean saveOrUpdateGradeRead(LevelReadBook newBookReadModel, int appId) {
        try {
            KutingshuoLibrary.getInstance().dbTools.saveOrUpdate(newBookReadModel);
            if (!CheckUtil.isEmpty(newBookReadModel.getList())) {
                for (int i = 0; i < newBookReadModel.getList().size(); i++) {
                    newBookReadModel.getList().get(i).setLevel(newBookReadModel.getLevelId());
                    newBookReadModel.getList().get(i).setCurriculumId(newBookReadModel.getCurriculumId());
                    newBookReadModel.getList().get(i).setAppid(appId);
                    newBookReadModel.getList().get(i).setCurrent_bookid("" + NetBookModel.getBookId());
                }
                NewReadBook.saveOrUpdateHotReadList(newBookReadModel.getList(), 1, appId);
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                save(newBookReadModel);
                ex.printStackTrace();
            }

        }
        return true;
    }

    /**
     * Marks each level as graded reading (isBookSelf 1) and stamps the app id, current user and
     * current book id before saving it with its children. A list that CheckUtil.isEmpty reports as
     * empty is skipped.
     */
    public static void saveOrUpdateGradeReadList(List<LevelReadBook> list, int appid) {
        if (!CheckUtil.isEmpty(list)) {
            for (LevelReadBook readBook : list) {
                readBook.setIsBookSelf(1);
                readBook.setAppid(appid);
                readBook.setStudentId(Token.getInstance().userMsgModel.id);
                readBook.setCurrent_bookid("" + NetBookModel.getBookId());
                saveOrUpdateGradeRead(readBook, appid);
            }
        }
    }

    /**
     * Returns null if the query throws DbException, otherwise findAll's result; each found level
     * then has its list replaced by NewReadBook.getGradeBookList for its level id. The level
     * filter matches curriculumId rather than isBookSelf, and the level argument is passed only to
     * the child lookup, not to this query.
     */
    public static List<LevelReadBook> getLevelReadBookList(String curriculumId, int level, int appId) {
        List<LevelReadBook> list = null;
        try {
            list = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(LevelReadBook.class).where(WhereBuilder.b("studentId", "==", Token.getInstance().userMsgModel.id).and("appid", "==", appId).and("current_bookid", "==", "" + NetBookModel.getBookId()).and("curriculumId", "==", curriculumId)));
            if (!CheckUtil.isEmpty(list)) {
                for (int i = 0; i < list.size(); i++) {
                    List<NewReadBook> newReadBookList = NewReadBook.getGradeBookList(list.get(i).getLevelId(), curriculumId, level, appId);
                    list.get(i).setList(newReadBookList);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void delLevelReadList(String curriculumId, int appId) {
        try {
            // Deletes only graded rows (isBookSelf 1) for this curriculum, user, app and book,
            // then child books of kind 1 for the app and curriculum; a DbException from the first
            // delete skips the second.
            KutingshuoLibrary.getInstance().dbTools.delete(LevelReadBook.class, WhereBuilder.b("curriculumId", "==", curriculumId).and("studentId", "==", Token.getInstance().userMsgModel.id).and("appid", "==", appId).and("current_bookid", "==", "" + NetBookModel.getBookId()).and("isBookSelf", "==", 1));
            NewReadBook.delHotRead(1, appId, curriculumId);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //存储自由阅读绘本列表
    public static void saveOrUpdateBookSelf(LevelReadBook newBookReadModel, int appid) {
        // The level row is saved or updated first; its children then get the level id, current
        // user, app id and book id, and are stored with kind 3.
        try {
            KutingshuoLibrary.getInstance().dbTools.saveOrUpdate(newBookReadModel);
            if (!CheckUtil.isEmpty(newBookReadModel.getList())) {
                for (int i = 0; i < newBookReadModel.getList().size(); i++) {
                    newBookReadModel.getList().get(i).setLevel(newBookReadModel.getLevelId());
                    newBookReadModel.getList().get(i).setStudentId(Token.getInstance().userMsgModel.id);
                    newBookReadModel.getList().get(i).setAppid(appid);
                    newBookReadModel.getList().get(i).setCurrent_bookid("" + NetBookModel.getBookId());
                }
                NewReadBook.saveOrUpdateHotReadList(newBookReadModel.getList(), 3, appid);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Free-reading version of saveOrUpdateGradeReadList: sets isBookSelf to 0 and the same user,
     * app and book keys on each level, then saves it with its children.
     */
    public static void saveOrUpdateBookSelfList(List<LevelReadBook> list, int appid) {
        if (!CheckUtil.isEmpty(list)) {
            for (LevelReadBook readBook : list) {
                readBook.setIsBookSelf(0);
                readBook.setStudentId(Token.getInstance().userMsgModel.id);
                readBook.setAppid(appid);
                readBook.setCurrent_bookid("" + NetBookModel.getBookId());
                saveOrUpdateBookSelf(readBook, appid);
            }
        }
    }

    /**
     * Finds free-reading levels (isBookSelf 0) for the current user, app and book, with no
     * curriculum filter, and fills each level's list from NewReadBook.getSelfBookList. Returns
     * null when the query throws.
     */
    public static List<LevelReadBook> getBookSelfList(int appId) {
        List<LevelReadBook> list = null;
        try {
            list = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(LevelReadBook.class).where(WhereBuilder.b("studentId", "==", Token.getInstance().userMsgModel.id).and("appid", "==", appId).and("current_bookid", "==", "" + NetBookModel.getBookId()).and("isBookSelf", "==", 0)));
            if (!CheckUtil.isEmpty(list)) {
                for (int i = 0; i < list.size(); i++) {
                    List<NewReadBook> newReadBookList = NewReadBook.getSelfBookList(list.get(i).getLevelId(), appId);
                    list.get(i).setList(newReadBookList);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void delBookSelfList(int appId) {
        try {
            // Clears free-reading levels for this app, book and user, then child books of kind 3
            // for the app, the same kind saveOrUpdateBookSelf writes with; a DbException from the
            // first delete skips the second.
            KutingshuoLibrary.getInstance().dbTools.delete(LevelReadBook.class, WhereBuilder.b("isBookSelf", "==", 0).and("appid", "==", appId).and("current_bookid", "==", "" + NetBookModel.getBookId()).and("studentId", "==", Token.getInstance().userMsgModel.id));
            NewReadBook.delHotRead(3, appId);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        // Includes the table name and the annotated columns only; the data and list fields are
        // left out.
        return "level_readbook1{" +
                "id=" + id +
                ",levelId='" + levelId + '\'' +
                ", levelName='" + levelName + '\'' +
                ", levelDescribe='" + levelDescribe + '\'' +
                ", studentId='" + studentId + '\'' +
                ", isBookSelf=" + isBookSelf +
                ", curriculumId='" + curriculumId + '\'' +
                ", appid=" + appid +
                ", current_bookid='" + current_bookid + '\'' +
                '}';
    }

    public void setCurrent_bookid(String workbookid) {
        this.current_bookid = workbookid;
    }

    public String getCurrent_bookid() {
        return current_bookid;
    }

    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public void setCurriculumId(String curriculumId) {
        this.curriculumId = curriculumId;
    }

    public String getCurriculumId() {
        return curriculumId;
    }

    /**
     * data holds nested LevelReadBook items, for example from a response listing several levels;
     * none of the save, query or delete methods here read or write it.
     */
    public List<LevelReadBook> getData() {
        return data;
    }

    public void setData(List<LevelReadBook> data) {
        this.data = data;
    }

    public List<NewReadBook> getList() {
        return list;
    }

    /**
     * Replaces the reference; the query methods call this with the lists they fetch from
     * NewReadBook.
     */
    public void setList(List<NewReadBook> list) {
        this.list = list;
    }

    public String getLevelId() {
        return levelId;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getLevelDescribe() {
        return levelDescribe;
    }

    public void setLevelDescribe(String levelDescribe) {
        this.levelDescribe = levelDescribe;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public int getIsBookSelf() {
        return isBookSelf;
    }

    public void setIsBookSelf(int isBookSelf) {
        this.isBookSelf = isBookSelf;
    }
}
