package com.nordaza.code.model;

import com.nordaza.code.base.BaseModel;

import java.util.List;

/**
 * Reply of book/getreport. One class serves every level: data holds the groups, each group's
 * list holds the reports, and a report holds its rows (courseList for type "1" textbook,
 * homewordlist for "2" teacher homework, readlist for "3"/"5" picture books, practiceList for "4")
 * and the teacher's comment rows.
 */
public class ReportList extends BaseModel {
    /**
     * One class serves every level, so a group, a report and a row all share these fields. The
     * fields that do not apply to a level keep their defaults.
     */
    public List<ReportList> data = null;
    public List<ReportList> list = null;

    // report
    public String type = "";
    public String date = "";
    public String name = "";
    public String syncTime = "";
    /**
     * Comment rows are read through the unitName, teacherName and content fields, which have no
     * getters.
     */
    public List<ReportList> comment = null;
    public List<ReportList> courseList = null;
    /**
     * Each field name is the reply's key. Renaming a field stops it being filled, whatever its
     * spelling.
     */
    public List<ReportList> homewordlist = null;
    public List<ReportList> readlist = null;
    public List<ReportList> practiceList = null;

    // textbook row
    public String coursename = "";
    public String coursepage = "";
    public String listen = "";
    public String record = "";
    public String score = "";

    // homework row
    public String count_small = "";
    public String taskTeacher = "";
    public String correct = "";
    public String bookName = "";
    public String moduleName = "";

    // practice row
    public String courseName = "";
    public String total = "";

    // teacher comment row
    public String unitName = "";
    public String teacherName = "";
    public String content = "";

    public List<ReportList> getList() {
        return list;
    }

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getSyncTime() {
        return syncTime;
    }

    public List<ReportList> getComment() {
        return comment;
    }

    public List<ReportList> getCourseList() {
        return courseList;
    }

    public List<ReportList> getHomewordlist() {
        return homewordlist;
    }

    public List<ReportList> getReadlist() {
        return readlist;
    }

    public List<ReportList> getPracticeList() {
        return practiceList;
    }

    public String getListen() {
        return listen;
    }

    public String getRecord() {
        return record;
    }

    public String getScore() {
        return score;
    }

    public String getCount_small() {
        return count_small;
    }

    public String getTaskTeacher() {
        return taskTeacher;
    }

    public String getCorrect() {
        return correct;
    }

    public String getBookName() {
        return bookName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getTotal() {
        return total;
    }
}
