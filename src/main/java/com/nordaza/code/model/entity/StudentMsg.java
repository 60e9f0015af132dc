package com.nordaza.code.model.entity;

import com.nordaza.code.base.BaseModel;
import com.nordaza.code.model.UserMsgModel;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of user/getuserinfo. In data, "0" in schoolName, year, classNo or classId means none
 * chosen; classinfo is the joined class, when there is one.
 */
public class StudentMsg extends BaseModel {
    public String nickname = "";
    /**
     * This holds third-party logins, as the UserMsgModel type.
     */
    public List<UserMsgModel.OtherLogin> third_bind = null;
    public String province = "";
    public String city = "";
    public String county = "";
    public String schoolId = "";
    public String schoolName = "";
    public String classId = "";
    public String year = "";
    public String classNo = "";
    /**
     * classinfo is null when no class is joined.
     */
    public ClassInfo classinfo = null;

    /**
     * The user fields are read from data; the outer object is the envelope.
     */
    public StudentMsg data = null;

    public String getNickname() {
        return nickname;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getClassId() {
        return classId;
    }

    /**
     * ClassInfo is not a BaseModel, so it implements Serializable itself. Without this,
     * serializing a StudentMsg that holds one would fail.
     */
    public static class ClassInfo implements Serializable {
        public String name = "";
        public String year = "";
    }
}
