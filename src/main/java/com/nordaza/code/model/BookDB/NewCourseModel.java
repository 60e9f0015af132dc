/*
 * Keeps one score record per row in the course_score_log3 table and offers static helpers that
 * read and write those rows through the library's DbTools. Rows can be built from a server
 * ScoreList, whose string fields are parsed to numbers, or copied field by field from a
 * NewCourseModel2. Most lookups limit rows to the student whose id comes from Token's logged-in
 * user, while getAllList, getAllListCount and the needUpdate queries read across all students.
 * Writes come in two sets: one uses the DbTools from KutingshuoLibrary and one takes a DbTools
 * argument. Each write helper catches its exceptions, prints the stack trace and returns true.
 */
package com.nordaza.code.model.BookDB;

import com.android.volley.db.annotation.Column;
import com.android.volley.db.annotation.Table;
import com.android.volley.db.sqlite.Selector;
import com.android.volley.db.sqlite.WhereBuilder;
import com.android.volley.ext.tools.DbTools;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：这个表保存的是成绩。
 */

@Table(name = "course_score_log3")
public class NewCourseModel  extends BaseModel{

    /**
     * Primary key of the row; the ScoreList constructor fills it from sentenceId, so in that path
     * it holds a sentence id.
     */
    @Column(name = "id",isId = true)
    public int id = 0;

    @Column(name = "curriculumId")
    public int curriculumId = 0;

    @Column(name = "bookId")
    public int bookId = 0;

    @Column(name = "unitId")
    public int unitId = 0;

    @Column(name = "courseId")
    public int courseId = 0;

    /**
     * Starts at -1, unlike bestScore, which starts at 0.
     */
    @Column(name = "score")
    public int score = -1;

    @Column(name = "bestScore")
    public int bestScore = 0;

    @Column(name = "listen")
    public int listen = 0;

    @Column(name = "progress")
    public int progress = 0;

    @Column(name = "record")
    public int record = 0;

    /**
     * Compared as a string by every per-student query below.
     */
    @Column(name = "studentId")
    public String studentId = "";

    @Column(name = "createTime")
    public long createTime = 0;

    @Column(name = "syncTime")
    public long syncTime = 0;

    @Column(name = "clorDisplay")
    public String clorDisplay = "";

    @Column(name = "topimage")
    public String topimage = "";//封面地址
    @Column(name = "centerimg")
    public String centerimg = "";//封面地址

    @Column(name = "recordmp3")
    public String recordmp3 = "";//录音地址
    @Column(name = "bestrecordmp3")
    public String bestrecordmp3 = "";//录音地址

    /**
     * 1标示需要更新
     * 0标示不需要更新
     */
    @Column(name = "needUpdate")
    public int needUpdate = 0;

    /**
     * 0标示未阅读
     * 1标示已阅读
     */
    @Column(name = "isread")
    public int isread = 0;


    public NewCourseModel(){

    }

    public NewCourseModel(int id){
    }

    /**
     * Blank courseId or sentenceId is written back into the passed ScoreList as "0" before
     * parsing, so the caller's object changes. For example, sentenceId "" gives id 0. The other
     * numeric strings are parsed unchecked, and new Integer or new Long throws
     * NumberFormatException on text that is not a decimal number. Their defaults of "-1" parse to
     * -1. studentId comes from the current Token user, not from the ScoreList.
     */
    public NewCourseModel(ScoreList scoreList){
        if(CheckUtil.isEmpty(scoreList.courseId)){
            scoreList.courseId = "0";
        }
        if(CheckUtil.isEmpty(scoreList.sentenceId)){
            scoreList.sentenceId = "0";
        }
        id = new Integer(scoreList.sentenceId);
        score = new Integer(scoreList.score);
        listen = new Integer(scoreList.listen);
        record = new Integer(scoreList.record);
        studentId = Token.getInstance().userMsgModel.id;
        createTime = new Long(scoreList.created);
        courseId = new Integer(scoreList.courseId);
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public int getIsread() {
        return isread;
    }

    public void setRecordmp3(String recordmp3) {
        this.recordmp3 = recordmp3;
    }

    public void setNeedUpdate(int needUpdate) {
        this.needUpdate = needUpdate;
    }

    public String getRecordmp3() {
        return recordmp3;
    }

    public int getNeedUpdate() {
        return needUpdate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }



    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }


    public String getClorDisplay() {
        return clorDisplay;
    }


    public void setClorDisplay(String clorDisplay) {
        this.clorDisplay = clorDisplay;
    }

    public void setBestrecordmp3(String bestrecordmp3) {
        this.bestrecordmp3 = bestrecordmp3;
    }

    public String getBestrecordmp3() {
        return bestrecordmp3;
    }


    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public void setBestScore(int bestScore) {
        this.bestScore = bestScore;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCurriculumId(int curriculumId) {
        this.curriculumId = curriculumId;
    }

    public void setListen(int listen) {
        this.listen = listen;
    }

    public void setRecord(int record) {
        this.record = record;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getCourseId() {
        return courseId;
    }

    public int getCurriculumId() {
        return curriculumId;
    }

    public int getBestScore() {
        return bestScore;
    }

    public int getBookId() {
        return bookId;
    }

    public int getListen() {
        return listen;
    }

    public int getRecord() {
        return record;
    }

    public int getScore() {
        return score;
    }

    public int getUnitId() {
        return unitId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public String getCenterimg() {
        return centerimg;
    }

    public String getTopimage() {
        return topimage;
    }

    public void setCenterimg(String centerimg) {
        this.centerimg = centerimg;
    }

    public void setTopimage(String topimage) {
        this.topimage = topimage;
    }

    /**
     * Inner class describing one score entry from the server, with every value kept as a string;
     * data holds nested entries of the same shape.
     */
    public class ScoreList extends BaseModel {
        public String sentenceId = "";
        public String score = "-1";
        public String created = "-1";
        public String listen = "-1";
        public String record = "-1";
        public String courseId = "-1";
        public List<ScoreList> data = new ArrayList<ScoreList>();

    }

    /**
     * Prints every column as name=value pairs, putting single quotes around the string fields.
     */
    @Override
    public String toString() {
        return "course_score_log3 {" +
                "id=" + id +
                ", curriculumId=" + curriculumId +
                ", bookId=" + bookId +
                ", unitId=" + unitId +
                ", courseId=" + courseId +
                ", listen=" + listen +
                ", record=" + record +
                ", score= " + score +
                ", bestScore=" + bestScore +
                ", createTime=" + createTime +
                ", progress=" + progress +
                ", syncTime=" + syncTime +
                ", studentId='" + studentId + '\'' +
                ", clorDisplay='" + clorDisplay + '\'' +
                ", topimage='" + topimage + '\'' +
                ", centerimg='" + centerimg + '\'' +
                ", bestrecordmp3='" + bestrecordmp3 + '\'' +
                ", recordmp3='" + recordmp3 + '\'' +
                ", needUpdate=" + needUpdate +
                ", isread=" + isread +
                '}';
    }

    /**
     * Drops the table and creates it again, so every stored row for every student is lost; any
     * exception is printed and swallowed.
     */
    public static void initTable(DbTools dbTools){
        try {
            dbTools.dropTable(NewCourseModel.class);
            dbTools.createTableIfNotExist(NewCourseModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the first row for the given courseId that belongs to the current Token user; the
     * result stays null if the query throws.
     */
    public static NewCourseModel getCouseModel(int _courseId) {
        NewCourseModel newCourseModel = null;
        try {
            newCourseModel = KutingshuoLibrary.getInstance().dbTools.findFirst(Selector.from(NewCourseModel.class).where(WhereBuilder.b("courseId", "==",_courseId).and("studentId", "==", Token.getInstance().userMsgModel.id)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newCourseModel;
    }


    /**
     * Returns every row in the table for all students, or null if the query throws.
     */
    public static List<NewCourseModel> getAllList() {
        List<NewCourseModel > list = null;
        try {
            list = KutingshuoLibrary.getInstance().dbTools.findAll(NewCourseModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns 0 when the query throws or returns an empty list; otherwise returns the list size.
     */
    public static int getAllListCount() {
        int count = 0;
        List<NewCourseModel > list = null;
        try {
            list = KutingshuoLibrary.getInstance().dbTools.findAll(NewCourseModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            return count;
        }
        if(!CheckUtil.isEmpty(list)){
            count = list.size();
        }
        return count;
    }

    /**
     * Matches rows with needUpdate equal to 1 and the given isread value, with no student filter.
     */
    public static List<NewCourseModel> getAllCouseUpdateList(int isread) {
        List<NewCourseModel > list = null;
        try {
            list = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(NewCourseModel.class).where(WhereBuilder.b("needUpdate", "==",1).and("isread", "==", isread)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Counts rows with needUpdate equal to 1 across all students; any exception thrown inside the
     * try leaves the result at 0.
     */
    public static int getCouseUpdateNum() {
        int num = 0;
        try {
            List<NewCourseModel> count =KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(NewCourseModel.class).where(WhereBuilder.b("needUpdate", "==",1)));
            num = count.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;
    }

    /**
     * Same filter as getCouseModel, but returns every matching row instead of the first.
     */
    public static List<NewCourseModel> getCouseList(int _courseId) {
        List<NewCourseModel> list = null;
        try {
            list = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(NewCourseModel.class).where(WhereBuilder.b("courseId", "==", _courseId).and("studentId", "==", Token.getInstance().userMsgModel.id)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Like the overload above, but takes the student id as an argument instead of reading it from
     * Token.
     */
    public static List<NewCourseModel> getCouseList(int _courseId,String studentId) {
        List<NewCourseModel> list = null;
        try {
            list = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(NewCourseModel.class).where(WhereBuilder.b("courseId", "==", _courseId).and("studentId", "==", studentId)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Filters by unit instead of course for the given student.
     */
    public static List<NewCourseModel> getUnitCouseList(int unitId,String studentId) {
        List<NewCourseModel> list = null;
        try {
            list = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(NewCourseModel.class).where(WhereBuilder.b("unitId", "==", unitId).and("studentId", "==", studentId)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 将当前学生该课程下所有记录的进度重置为0
     */
    public static boolean updateProgressCouseList(int _courseId) {
        // Turns false only when the query or the loop throws. Errors from save are caught inside
        // save, so they never clear this flag.
        boolean isSuc = true;
        List<NewCourseModel> list = null;
        try {
            list = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(NewCourseModel.class).where(WhereBuilder.b("courseId", "==", _courseId).and("studentId", "==", Token.getInstance().userMsgModel.id)));
            if(!CheckUtil.isEmpty(list)){
                for(NewCourseModel model:list) {
                    model.setProgress(0);
                    // Writes each row back with save, which tries saveOrUpdate and falls back to a
                    // plain insert.
                    save(model);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isSuc = false;
        }
        return isSuc;
    }


    /**
     * Plain insert through the singleton DbTools; failures are printed and the result is still
     * true.
     */
    public static boolean save1(NewCourseModel model) {
        try {
            KutingshuoLibrary.getInstance().dbTools.save(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Tries saveOrUpdate first. If that throws, it tries a plain insert through save1, so failures
     * are never reported to the caller.
     */
    public static boolean save(NewCourseModel model) {
        try {
            KutingshuoLibrary.getInstance().dbTools.saveOrUpdate(model);
        } catch (Exception e) {
            save1(model);
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Before writing, deletes every row with the same curriculumId and studentId. Only one row per
     * such pair then survives, whatever its id. If replace throws, it falls back to save. A failed
     * delete does not stop the write.
     */
    public static boolean saveOrUpdate(NewCourseModel model) {
        try {
            KutingshuoLibrary.getInstance().dbTools.delete(NewCourseModel.class, WhereBuilder.b("curriculumId", "==", model.curriculumId).and("studentId","==",model.studentId));  // 无论有没有都先删除
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            KutingshuoLibrary.getInstance().dbTools.replace(model);
        } catch (Exception e) {
            save(model);
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Copies all twenty column fields from a NewCourseModel2 into this object, overwriting the
     * primary key as well.
     */
    public void saveValues(NewCourseModel2 model){
        id = model.id;
        curriculumId = model.curriculumId;
        bookId = model.bookId;
        unitId = model.unitId;
        courseId = model.courseId;
        record = model.record;
        listen = model.listen;
        score = model.score;
        bestScore = model.bestScore;
        createTime = model.createTime;
        progress = model.progress;
        syncTime = model.syncTime;
        studentId = model.studentId;
        clorDisplay = model.clorDisplay;
        topimage = model.topimage;
        centerimg = model.centerimg;
        bestrecordmp3 = model.bestrecordmp3;
        recordmp3 = model.recordmp3;
        needUpdate = model.needUpdate;
        isread = model.isread;
    }

    /**
     * 先清空表，再逐条保存传入的数据
     */
    public static boolean saveOrUpdateList(DbTools dbTools,List<NewCourseModel2> models) {
        // The delete runs even if models is empty, so an empty list leaves the table empty.
        try {
            dbTools.deleteAll(NewCourseModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // One instance is refilled by saveValues for every item and written each time. Because
            // saveOrUpdate deletes by curriculumId and studentId first, two items with
            // curriculumId 5 and student "a" leave only the second item's row.
            NewCourseModel newCourseModel = new NewCourseModel();
            for(int i=0;i<models.size();i++) {
                // A failure on one item is printed, and the loop goes on with the next item.
                try {
                    newCourseModel.saveValues(models.get(i));
                    saveOrUpdate(dbTools,newCourseModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Same as the single-argument save1, but writes through the given DbTools.
     */
    public static boolean save1(DbTools dbTools,NewCourseModel model) {
        try {
            dbTools.save(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Same fallback chain as the single-argument save, using the given DbTools for both attempts.
     */
    public static boolean save(DbTools dbTools,NewCourseModel model) {
        try {
            dbTools.saveOrUpdate(model);
        } catch (Exception e) {
            save1(dbTools,model);
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Mirrors the single-argument saveOrUpdate against the given DbTools: delete by curriculumId
     * and studentId, then replace, with save as the fallback.
     */
    public static boolean saveOrUpdate(DbTools dbTools,NewCourseModel model) {
        try {
            dbTools.delete(NewCourseModel.class, WhereBuilder.b("curriculumId", "==", model.curriculumId).and("studentId","==",model.studentId));  // 无论有没有都先删除
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            dbTools.replace(model);
        } catch (Exception e) {
            save(dbTools,model);
            e.printStackTrace();
        }
        return true;
    }


}
