/*
 * Stores homework list rows in a local homeworklist table through the dbTools instance of
 * KutingshuoLibrary, and the class doubles as the row object those queries return. Most static
 * queries and deletes are scoped to the signed-in student by reading
 * Token.getInstance().userMsgModel.id, so that model must be loaded before they run. Rows split on
 * the type column: the practice methods read and write type 0 rows, also keyed by appid and
 * munit_id, and the teacher methods read and write type 1 rows. The save-or-update helpers first
 * look up a matching stored row and copy its id onto the incoming item, so the write lands on that
 * row. Caught database failures are printed, and callers then get the initial empty list, null,
 * false or true instead of an exception.
 */
package com.nordaza.code.model.homework;

import com.android.volley.db.DbException;
import com.android.volley.db.annotation.Column;
import com.android.volley.db.annotation.Table;
import com.android.volley.db.sqlite.Selector;
import com.android.volley.db.sqlite.WhereBuilder;
import com.android.volley.ext.tools.DbTools;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.BookDB.HomeWorkBookModel;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

@Table(name = "homeworklist")

public class HomeWorkListEntity extends BaseModel {

    @Column(name = "id", isId = true, autoGen = true)
    public int id = 0;
    @Column(name = "taskid")
    public String taskid = "";
    @Column(name = "name")
    public String name = "";
    @Column(name = "studentId")
    public String studentId = "";
    @Column(name = "bookID")
    public String bookID = "";
    /**
     * Defaults to 1 on a new object; selectIsNew and isShowNew treat only the exact value 1 as
     * new, so any other value reads as not new.
     */
    @Column(name = "isNew")
    public int isNew = 1;
    @Column(name = "count_done")
    public String count_done = "";
    @Column(name = "has_done")
    public String has_done = "";
    @Column(name = "correct")
    public String correct = "";
    @Column(name = "teacher")
    public String teacher = "";
    @Column(name = "count_all")
    public String count_all = "";
    @Column(name = "small_count")
    public String small_count = "";
    @Column(name = "month")
    public String month = "";
    @Column(name = "chooseItem")
    public int chooseItem = 0;
    @Column(name = "chooseSubItem")
    public int chooseSubItem = 0;
    /**
     * Private, unlike most columns, so other code reaches it through getMunit_id and setMunit_id;
     * getAllList keeps only rows where it still holds its default empty value.
     */
    @Column(name = "munit_id")
    private String munit_id = "";
    /**
     * Compared with HomeWorkBookModel.getBookId() in the practice queries and with
     * NetBookModel.getBookId() in the Ikb queries, so the same table holds rows for both.
     */
    @Column(name = "appid")
    private String appid = "";
    @Column(name = "iswrongquestion")
    public int iswrongquestion = 0;
    @Column(name = "member_id")
    public String member_id = "";
    @Column(name = "updated")
    public String updated = "";
    @Column(name = "score")
    public String score = "";
    /**
     * The queries below filter on 0 in the practice methods and 1 in the teacher methods;
     * getErrorData and deleteOne ignore it.
     */
    @Column(name = "type")
    public int type = 0;
    public List<HomeWorkListEntity> list = null;
    public List<HomeWorkListEntity> data = null;


    /**
     * Includes the private munit_id and appid but leaves out list and data.
     */
    @Override
    public String toString() {
        return "homeworklist{" +
                "id=" + id +
                "taskid='" + taskid + '\'' +
                "name='" + name + '\'' +
                "studentId='" + studentId + '\'' +
                "bookID='" + bookID + '\'' +
                "isNew=" + isNew +
                "count_done='" + count_done + '\'' +
                "has_done='" + has_done + '\'' +
                "correct='" + correct + '\'' +
                "teacher='" + teacher + '\'' +
                "count_all='" + count_all + '\'' +
                "small_count='" + small_count + '\'' +
                "month='" + month + '\'' +
                "munit_id='" + munit_id + '\'' +
                "appid='" + appid + '\'' +
                "chooseItem=" + chooseItem +
                "chooseSubItem=" + chooseSubItem +
                "iswrongquestion=" + iswrongquestion +
                "member_id='" + member_id + '\'' +
                "updated='" + updated + '\'' +
                "score='" + score + '\'' +
                "type=" + type +
                '}';
    }

    /**
     * The table is dropped before it is recreated, so each call discards the stored rows of every
     * student and book and leaves an empty table.
     */
    public static void initTable(DbTools dbTools) {
        try {
            dbTools.dropTable(HomeWorkListEntity.class);
            dbTools.createTableIfNotExist(HomeWorkListEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<HomeWorkListEntity> getAllList() {
        List<HomeWorkListEntity> _list = new ArrayList<>();
        try {
            // Matches the current HomeWorkBookModel book id, turned into a string by appending "",
            // plus the signed-in student and rows whose munit_id is still empty, which leaves out
            // every row saved with a unit id.
            WhereBuilder b = WhereBuilder.b("bookID", "==",HomeWorkBookModel.getBookId() + "").and("studentId", "==", Token.getInstance().userMsgModel.id).and("munit_id", "==", "");
            _list = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(HomeWorkListEntity.class).where(b));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _list;
    }

    /**
     * 获取单元
     */
    public static List<HomeWorkListEntity> getunitAllList(String bookId, String munit_id, String studentId) {
        List<HomeWorkListEntity> _list = new ArrayList<>();
        try {
            // Unlike getAllList, every filter value comes from the caller and type is not checked,
            // so practice and teacher rows of that unit both come back.
            WhereBuilder b = WhereBuilder.b("bookID", "==", bookId).and("studentId", "==", studentId).and("munit_id", "==", munit_id);
            _list = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(HomeWorkListEntity.class).where(b));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _list;
    }

    public static List<HomeWorkListEntity> selectOne(String taskid) {
        List<HomeWorkListEntity> list = new ArrayList<>();
        try {
            WhereBuilder b = WhereBuilder.b("studentId", "==", Token.getInstance().userMsgModel.id);
            // Returns every row of the signed-in student with this taskid across all books, units
            // and types; only DbException is caught here.
            list = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(HomeWorkListEntity.class).where(b).and("taskid", "==", taskid));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static List<HomeWorkListEntity> selectOne(String taskid, String munit_id) {
        List<HomeWorkListEntity> list = new ArrayList<>();
        try {
            WhereBuilder b = WhereBuilder.b("studentId", "==", Token.getInstance().userMsgModel.id);
            // Same as the one-argument overload but narrowed to one unit; an empty munit_id
            // matches the rows getAllList reads.
            list = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(HomeWorkListEntity.class).where(b).and("taskid", "==", taskid).and("munit_id", "==", munit_id));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Plain insert that the save-or-update helpers use as their fallback; its own errors are
     * printed and dropped, so a failed fallback stores nothing.
     */
    public static void save(HomeWorkListEntity item) {
        try {
            KutingshuoLibrary.getInstance().dbTools.save(item);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void deleteAll() {
        try {
            // Clears the rows of all students and books but keeps the table, unlike initTable,
            // which drops and recreates it.
            KutingshuoLibrary.getInstance().dbTools.deleteAll(HomeWorkListEntity.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void deleteOne(String taskId) {
        try {
            // Removes every row of the signed-in student with this taskid, whatever its book, unit
            // or type.
            KutingshuoLibrary.getInstance().dbTools.delete(HomeWorkListEntity.class, WhereBuilder.b("taskid", "==", taskId).and("studentId", "==", Token.getInstance().userMsgModel.id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares its lookup with saveOrUpdatePracticeData, so a match needs type 0 and appid equal to
     * the current HomeWorkBookModel book id whatever the item holds; with no match the write keeps
     * the item's own id. Returns true on every path, including a skipped null item.
     */
    public static boolean saveOrUpdate(HomeWorkListEntity item) {
        try {
            if (!CheckUtil.isEmpty(item)) {
                HomeWorkListEntity info = getOnePracticeData(item);
                if (!CheckUtil.isEmpty(info)) {
                    item.setId(info.getId());
                }
                KutingshuoLibrary.getInstance().dbTools.saveOrUpdate(item);
            }
        } catch (Exception e) {
            // If the lookup or saveOrUpdate throws, the item is inserted as a new row, so later
            // lookups can find two matches and the getOne helpers then take the last.
            save(item);
            e.printStackTrace();
        }
        return true;
    }

    public static boolean selectIsNew(String taskid) {
        boolean isNew = false;
        try {
            // Only the first matching row is read, so with duplicate rows for one taskid the
            // answer follows whichever row findAll returns first; no row at all gives false.
            List<HomeWorkListEntity> userModels = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(HomeWorkListEntity.class).where(WhereBuilder.b("studentId", "==", Token.getInstance().userMsgModel.id).and("taskid", "==", taskid)));
            if (!CheckUtil.isEmpty(userModels)) {
                isNew = userModels.get(0).getIsNew() == 1 ? true : false;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return isNew;
    }

    /**
     * True when any row of the signed-in student has isNew 1, and also when that student has no
     * rows; e.g. rows with isNew 0, 0, 1 stop the loop at the third with true, while rows 0, 0
     * give false, as does a failed query.
     */
    public static boolean isShowNew() {
        boolean isNew = false;
        try {
            List<HomeWorkListEntity> userModel = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(HomeWorkListEntity.class).where(WhereBuilder.b("studentId", "==", Token.getInstance().userMsgModel.id)));
            if (!CheckUtil.isEmpty(userModel)) {
                for (HomeWorkListEntity item : userModel) {
                    if (item.getIsNew() == 1) {
                        isNew = true;
                        break;
                    }
                }
            } else {
                isNew = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return isNew;
    }

    /**
     * 存储教材练习数据
     */
    public static boolean saveOrUpdatePracticeData(HomeWorkListEntity item) {
        try {
            // Same three steps as saveOrUpdate: find the stored match, copy its id, then write the
            // item.
            if (!CheckUtil.isEmpty(item)) {
                HomeWorkListEntity info = getOnePracticeData(item);
                if (!CheckUtil.isEmpty(info)) {
                    item.setId(info.getId());
                }
                KutingshuoLibrary.getInstance().dbTools.saveOrUpdate(item);
            }
        } catch (Exception e) {
            save(item);
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 通过个单元id获取一条数据（练习）
     */
    public static HomeWorkListEntity getOnePracticeData(HomeWorkListEntity item) {
        try {
            // A match needs the item's taskid, bookID and munit_id, the signed-in student, type 0,
            // and appid equal to the current HomeWorkBookModel book id; the item's own appid and
            // type are not read.
            List<HomeWorkListEntity> practiceDatas = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(HomeWorkListEntity.class).where(WhereBuilder.b("taskid", "==", item.getTaskid()).and("studentId", "==", Token.getInstance().userMsgModel.id).and("appid", "==", HomeWorkBookModel.getBookId() + "").and("type", "==", 0).and("bookID","==",item.getBookID()).and("munit_id", "==", item.getMunit_id())));
            if (!CheckUtil.isEmpty(practiceDatas)) {
                // With several matches the last one in findAll order is returned; e.g. rows with
                // ids 3 and 9 returned in that order give the row with id 9.
                return practiceDatas.get(practiceDatas.size() - 1);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取练习列表
     */
    public static List<HomeWorkListEntity> getPracticeList(String bookId, String munit_id, String studentId) {
        List<HomeWorkListEntity> _list = new ArrayList<>();
        try {
            // Filters as getunitAllList does, then adds type 0 and the HomeWorkBookModel appid, so
            // teacher rows of the unit are left out.
            WhereBuilder e = WhereBuilder.b("bookID", "==", bookId).and("studentId", "==", studentId).and("munit_id", "==", munit_id).and("type", "==", 0).and("appid", "==", HomeWorkBookModel.getBookId() + "");
            _list = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(HomeWorkListEntity.class).where(e).orderBy("id", false));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _list;
    }

    /**
     * 获取布置练习列表
     */
    public static List<HomeWorkListEntity> getTeacherList() {
        List<HomeWorkListEntity> _list = new ArrayList<>();
        try {
            // Type 1 rows of the current HomeWorkBookModel book for the signed-in student, across
            // all units.
            WhereBuilder b = WhereBuilder.b("bookID", "==", "" + HomeWorkBookModel.getBookId()).and("type", "==", 1).and("studentId", "==", Token.getInstance().userMsgModel.id);
            _list = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(HomeWorkListEntity.class).where(b));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _list;
    }

    /**
     * 删除老师布置作业数据
     */
    public static void delTeacherHomeworkDataWYYZY() {
        try {
            // Deletes the same set of rows that getTeacherList reads.
            KutingshuoLibrary.getInstance().dbTools.delete(HomeWorkListEntity.class, WhereBuilder.b("bookID", "==", HomeWorkBookModel.getBookId() + "").and("type", "==", 1).and("studentId", "==", Token.getInstance().userMsgModel.id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 存储老师布置作业数据
     */
    public static boolean saveOrUpdateTeacherData(HomeWorkListEntity item) {
        try {
            if (!CheckUtil.isEmpty(item)) {
                // The teacher lookup ignores munit_id and appid, so the stored type 1 row with
                // this taskid and book is updated whatever unit or appid it holds.
                HomeWorkListEntity info = getOneTeacherHomeworkData(item);
                if (!CheckUtil.isEmpty(info)) {
                    item.setId(info.getId());
                }
                KutingshuoLibrary.getInstance().dbTools.saveOrUpdate(item);
            }
        } catch (Exception e) {
            save(item);
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 获取一条老师布置作业数据
     */
    public static HomeWorkListEntity getOneTeacherHomeworkData(HomeWorkListEntity item) {
        try {
            // Matches taskid, bookID, the signed-in student and type 1; with duplicates the last
            // row wins, as in getOnePracticeData.
            List<HomeWorkListEntity> teacherDatas = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(HomeWorkListEntity.class).where(WhereBuilder.b("taskid", "==", item.getTaskid()).and("studentId", "==", Token.getInstance().userMsgModel.id).and("type", "==", 1).and("bookID","==",item.getBookID())));
            if (!CheckUtil.isEmpty(teacherDatas)) {
                return teacherDatas.get(teacherDatas.size() - 1);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static HomeWorkListEntity getErrorData(String book_id) {
        List<HomeWorkListEntity> teacherDatas = new ArrayList<>();
        try {
            // Matches rows whose taskid is the literal "-1" for this student and book, whatever
            // their type or unit; if the query throws, the empty list stays and the result is
            // null.
            teacherDatas = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(HomeWorkListEntity.class).where(WhereBuilder.b("taskid", "==", "-1").and("studentId", "==", Token.getInstance().userMsgModel.id).and("bookID", "==", book_id)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Takes the first match, whereas the other single-row lookups take the last.
        return CheckUtil.isEmpty(teacherDatas)? null : teacherDatas.get(0);
    }

    /**
     * 存储老师布置作业数据错题数据
     */
    public static boolean saveOrUpdateErrorListData(HomeWorkListEntity item) {
        try {
                // Deleting every row with the same taskid, student and bookID before writing
                // leaves at most one such row, whatever its id, type or unit; if the delete
                // throws, save inserts the item beside the old rows.
                KutingshuoLibrary.getInstance().dbTools.delete(HomeWorkListEntity.class,WhereBuilder.b("taskid", "==", item.getTaskid()).and("studentId", "==", Token.getInstance().userMsgModel.id).and("bookID", "==", item.getBookID()));
                // If replace throws after the delete succeeded, the catch inserts the item with
                // save.
                KutingshuoLibrary.getInstance().dbTools.replace(item);
        } catch (Exception e) {
            save(item);
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 获取练习列表
     */
    public static List<HomeWorkListEntity> getPracticeListIkb(String bookId, String munit_id, String studentId) {
        List<HomeWorkListEntity> _list = new ArrayList<>();
        try {
            // Type is fixed at 0 here, while the appid filter is added on the Selector and uses
            // NetBookModel instead of HomeWorkBookModel, so these results differ from
            // getPracticeList's unless both models report the same book id.
            WhereBuilder e = WhereBuilder.b("bookID", "==", bookId).and("type", "==", 0).and("studentId", "==", studentId).and("munit_id", "==", munit_id);
            _list = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(HomeWorkListEntity.class).where(e).and("appid", "==", NetBookModel.getBookId() + ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _list;
    }

    /**
     * 存储作业练习
     */
    public static boolean saveOrUpdatePracticeDataIkb(HomeWorkListEntity item) {
        try {
            if (!CheckUtil.isEmpty(item)) {
                // Uses getOnePracticeDataIkb, which matches the item's own type instead of a fixed
                // 0, so type 1 items can also find their stored row.
                HomeWorkListEntity info = getOnePracticeDataIkb(item);
                if (!CheckUtil.isEmpty(info)) {
                    item.setId(info.getId());
                }
                KutingshuoLibrary.getInstance().dbTools.saveOrUpdate(item);
            }
        } catch (Exception e) {
            save(item);
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 通过个单元id获取一条数据（练习）
     */
    public static HomeWorkListEntity getOnePracticeDataIkb(HomeWorkListEntity item) {
        try {
            // A match needs the item's taskid, bookID, type and munit_id, the signed-in student,
            // and appid equal to the current NetBookModel book id; the last match wins.
            List<HomeWorkListEntity> practiceDatas = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(HomeWorkListEntity.class).where(WhereBuilder.b("taskid", "==", item.getTaskid()).and("studentId", "==", Token.getInstance().userMsgModel.id).and("appid", "==", NetBookModel.getBookId() + "").and("bookID", "==", item.getBookID()).and("type", "==", item.getType()).and("munit_id", "==", item.getMunit_id())));
            if (!CheckUtil.isEmpty(practiceDatas)) {
                return practiceDatas.get(practiceDatas.size() - 1);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void delUsersTeacherHomeworkIkb() {
        try {
            // Removes type 1 rows whose bookID is the NetBookModel book id, counterpart to
            // delTeacherHomeworkDataWYYZY, which uses HomeWorkBookModel.
            KutingshuoLibrary.getInstance().dbTools.delete(HomeWorkListEntity.class,WhereBuilder.b("bookID", "==", NetBookModel.getBookId() + "").and("type", "==", 1).and("studentId", "==", Token.getInstance().userMsgModel.id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void delUsersPracticeHomeworkIkb() {
        try {
            // Filters on appid, not bookID, so type 0 rows of every book stored under the current
            // NetBookModel appid are removed for this student.
            KutingshuoLibrary.getInstance().dbTools.delete(HomeWorkListEntity.class,WhereBuilder.b("appid", "==", NetBookModel.getBookId() + "").and("studentId", "==", Token.getInstance().userMsgModel.id).and("type", "==", 0));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static List<HomeWorkListEntity> getTeacherListIkb() {
        List<HomeWorkListEntity> _list = new ArrayList<>();
        try {
            // Reads the same rows that delUsersTeacherHomeworkIkb removes.
            WhereBuilder b  = WhereBuilder.b("bookID", "==", NetBookModel.getBookId() + "").and("type", "==", 1).and("studentId", "==", Token.getInstance().userMsgModel.id);
            _list = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(HomeWorkListEntity.class).where(b));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _list;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public int getIswrongquestion() {
        return iswrongquestion;
    }

    public void setIswrongquestion(int iswrongquestion) {
        this.iswrongquestion = iswrongquestion;
    }

    public void setSmall_count(String small_count) {
        this.small_count = small_count;
    }

    public String getSmall_count() {
        return small_count;
    }

    public int getChooseItem() {
        return chooseItem;
    }

    public void setChooseItem(int chooseItem) {
        this.chooseItem = chooseItem;
    }

    public int getChooseSubItem() {
        return chooseSubItem;
    }

    public void setChooseSubItem(int chooseSubItem) {
        this.chooseSubItem = chooseSubItem;
    }

    public String getTaskid() {
        return taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }


    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public List<HomeWorkListEntity> getList() {
        return list;
    }

    public void setList(List<HomeWorkListEntity> list) {
        this.list = list;
    }

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public List<HomeWorkListEntity> getData() {
        return data;
    }

    public void setData(List<HomeWorkListEntity> data) {
        this.data = data;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getMunit_id() {
        return munit_id;
    }

    public void setMunit_id(String munit_id) {
        this.munit_id = munit_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCorrect() {
        return correct;
    }

    public void setCorrect(String correct) {
        this.correct = correct;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getCount_all() {
        return count_all;
    }

    public void setCount_all(String count_all) {
        this.count_all = count_all;
    }

    public String getCount_done() {
        return count_done;
    }

    public void setCount_done(String count_done) {
        this.count_done = count_done;
    }

    public String getHas_done() {
        return has_done;
    }

    public void setHas_done(String has_done) {
        this.has_done = has_done;
    }

    public boolean getIsDoWork() {
        // True only when has_done is exactly "1", since compareTo returns 0 only for equal
        // strings; e.g. "1" gives true, while "01", "" or "2" give false.
        return !CheckUtil.isEmpty(has_done) && has_done.compareTo("1") == 0;
    }

    public boolean getIsDoWorkReDo() {
        // The preference key joins the fixed prefix, the taskid and the signed-in user's id, so
        // the flag is per task and per user; the cast needs the stored value to be a boolean, and
        // false is used when nothing is stored.
        boolean isReDo = (boolean) PreferencesUtil.getPreferences("HOMEWORK_IS_BOOK_PRACTICE_REDO" + getTaskid() + Token.getInstance().userMsgModel.getId(), false);
        // A set redo flag reports the task as not done whatever has_done holds; otherwise the
        // result equals getIsDoWork.
        if (isReDo) {
            return false;
        } else {
            return !CheckUtil.isEmpty(has_done) && has_done.compareTo("1") == 0;
        }
    }
}
