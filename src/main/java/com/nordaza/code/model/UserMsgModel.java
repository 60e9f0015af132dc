/*
 * Holds the logged-in user's profile and copies it to and from preferences under fixed keys.
 * getUserMsg loads the fields, putUserMsg saves them, and putImproveUserMsg saves them while
 * keeping the stored uid and md. The static clearUserMsg blanks every key. Third-party bindings in
 * third_bind are stored as numbered triples of id, name and source keys. Every reader walks those
 * indexes from 0 up to the first empty id.
 */
package com.nordaza.code.model;

import com.nordaza.code.base.BaseModel;
import com.nordaza.code.model.entity.StudentMsg;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.PreferencesUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserMsgModel  extends BaseModel{
    /**
     * Middle parts of the binding keys: the prefix USER_third_bind, then one of these constants,
     * then the index, giving for example USER_third_bindOTHERID0.
     */
    private static final String OTHERID = "OTHERID";
    private static final String OTHERNAME = "OTHERNAME";
    private static final String OTHERSOURCE = "OTHERSOURCE";
    ///用户id
    public String id="";
    /**
     * A new object starts with "1", but getUserMsg replaces it with "" when no type is stored.
     */
    public String type="1";
    //用户状态
    public String status="";
    public String is_test="";
    public String limitTime="";
    //创建时间
    public String created="";
    //最后更新时间
    public String updated="";
    ///用户名
    public String name="";
    ///电话
    public String mobile="";
    ///密码
    public String password="";
    ///昵称
    public String nickname="";

    public String uid="";
    public String md="";



    /**
     * Holds a nested user when this object wraps a response. It is never written to preferences.
     */
    public UserMsgModel data=null;
    public StudentMsg studentMsg=null;
    /**
     * Starts as an empty list. getUserMsg refills it only when it is not null, so after
     * setThird_bind(null) no bindings are loaded.
     */
    public List<OtherLogin> third_bind=new ArrayList<>();
    public UserMsgModel() {
    }

    /**
     * The flag is ignored: this constructor always loads the stored profile, while the no-argument
     * one keeps the field defaults.
     */
    public UserMsgModel(boolean isGetPreferences) {
        getUserMsg();
    }
    /**
     * Each missing key reads as an empty string. With nothing stored, the result is blank fields
     * and an empty binding list. Always returns true.
     */
    public boolean getUserMsg() {
        name = PreferencesUtil.getPreferences("USER_NAME_LOGIN", "");
        id = PreferencesUtil.getPreferences("USER_ID_LOGIN", "");
        password = PreferencesUtil.getPreferences("USER_PASS_LOGIN", "");
        mobile = PreferencesUtil.getPreferences("USER_PHONE_LOGIN", "");


        nickname = PreferencesUtil.getPreferences("USER_NICKNAME", "");
        type = PreferencesUtil.getPreferences("USER_LOGIN_TYPE", "");
        uid = PreferencesUtil.getPreferences("USER_LOGIN_UID", "");
        md = PreferencesUtil.getPreferences("USER_LOGIN_MD", "");
        if (third_bind != null) {
            third_bind.clear();
            // Open-ended loop that stops at the first index whose stored id is empty. For example,
            // ids at 0 and 1 with nothing at 2 give two bindings. A binding saved with an empty id
            // ends the read at its index, so bindings stored after it are not loaded.
            for (int i = 0; true; i++) {
                if (CheckUtil.isEmpty((String) PreferencesUtil.getPreferences("USER_third_bind" + OTHERID + i,""))) {
                    break;
                }else {
                    third_bind.add(new OtherLogin(PreferencesUtil.getPreferences("USER_third_bind" + OTHERID + i,""),PreferencesUtil.getPreferences("USER_third_bind" + OTHERNAME + i,""),PreferencesUtil.getPreferences("USER_third_bind" + OTHERSOURCE + i,"")));
                }
            }
        }
        return true;
    }

    /**
     * Writes each profile field, then one key triple per binding at indexes 0 to size minus one. A
     * null or empty list writes no binding keys. Always returns true.
     */
    public boolean putUserMsg() {
        PreferencesUtil.putPreferences("USER_ID_LOGIN", id);
        PreferencesUtil.putPreferences("USER_NAME_LOGIN", name);
        PreferencesUtil.putPreferences("USER_PASS_LOGIN", password);
        PreferencesUtil.putPreferences("USER_PHONE_LOGIN", mobile);
        PreferencesUtil.putPreferences("USER_NICKNAME", nickname);
        PreferencesUtil.putPreferences("USER_LOGIN_TYPE", type);
        PreferencesUtil.putPreferences("USER_LOGIN_UID", uid);
        PreferencesUtil.putPreferences("USER_LOGIN_MD", md);
        if (!CheckUtil.isEmpty(third_bind)) {
            for (int i = 0; i < third_bind.size(); i++) {
                PreferencesUtil.putPreferences("USER_third_bind" + OTHERID + i, third_bind.get(i).id);
                PreferencesUtil.putPreferences("USER_third_bind" + OTHERNAME + i, third_bind.get(i).name);
                PreferencesUtil.putPreferences("USER_third_bind" + OTHERSOURCE + i, third_bind.get(i).source);
            }

        }
        return true;

    }
    /**
     * Makes the same writes as putUserMsg except for uid and md. Those two are read from
     * preferences into the fields, so the stored values replace whatever this object held.
     */
    public boolean putImproveUserMsg() {
        PreferencesUtil.putPreferences("USER_ID_LOGIN", id);
        PreferencesUtil.putPreferences("USER_NAME_LOGIN", name);
        PreferencesUtil.putPreferences("USER_PASS_LOGIN", password);
        PreferencesUtil.putPreferences("USER_PHONE_LOGIN", mobile);
        PreferencesUtil.putPreferences("USER_NICKNAME", nickname);
        PreferencesUtil.putPreferences("USER_LOGIN_TYPE", type);
        uid = PreferencesUtil.getPreferences("USER_LOGIN_UID", "");
        md = PreferencesUtil.getPreferences("USER_LOGIN_MD", "");
        if (!CheckUtil.isEmpty(third_bind)) {
            for (int i = 0; i < third_bind.size(); i++) {
                PreferencesUtil.putPreferences("USER_third_bind" + OTHERID + i, third_bind.get(i).id);
                PreferencesUtil.putPreferences("USER_third_bind" + OTHERNAME + i, third_bind.get(i).name);
                PreferencesUtil.putPreferences("USER_third_bind" + OTHERSOURCE + i, third_bind.get(i).source);
            }

        }
        return true;

    }

    /**
     * Blanks the profile keys, then walks the binding indexes the same way getUserMsg does. It
     * empties each triple until it reaches the first index whose id is already empty.
     */
    public static boolean clearUserMsg() {
        PreferencesUtil.putPreferences("USER_ID_LOGIN", "");
        PreferencesUtil.putPreferences("USER_NAME_LOGIN", "");
        PreferencesUtil.putPreferences("USER_PASS_LOGIN", "");
        PreferencesUtil.putPreferences("USER_PHONE_LOGIN", "");
        PreferencesUtil.putPreferences("USER_NICKNAME", "");
        PreferencesUtil.putPreferences("USER_LOGIN_TYPE", "");
        PreferencesUtil.putPreferences("USER_LOGIN_UID", "");
        PreferencesUtil.putPreferences("USER_LOGIN_MD", "");
        for (int i = 0; true; i++) {
            if (CheckUtil.isEmpty((String) PreferencesUtil.getPreferences("USER_third_bind" + OTHERID + i,""))) {
                break;
            }else {
                PreferencesUtil.putPreferences("USER_third_bind" + OTHERID + i, "");
                PreferencesUtil.putPreferences("USER_third_bind" + OTHERNAME + i, "");
                PreferencesUtil.putPreferences("USER_third_bind" + OTHERSOURCE + i, "");
            }
        }
        return true;
    }

    public List<OtherLogin> getThird_bind() {
        return third_bind;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIs_test() {
        return is_test;
    }

    public void setIs_test(String is_test) {
        this.is_test = is_test;
    }

    public String getLimitTime() {
        return limitTime;
    }

    public void setLimitTime(String limitTime) {
        this.limitTime = limitTime;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public UserMsgModel getData() {
        return data;
    }

    public void setData(UserMsgModel data) {
        this.data = data;
    }

    public void setThird_bind(List<OtherLogin> third_bind) {
        this.third_bind = third_bind;
    }

    /**
     * Declared as an inner class, not static, so each instance needs an enclosing UserMsgModel;
     * getUserMsg supplies its own.
     */
    public class OtherLogin implements Serializable {
        public String id="";
        public String name="";
        public String source="";
        public OtherLogin() {
            super();
        }
        public OtherLogin(String id, String name, String source) {
            super();
            this.id = id;
            this.name = name;
            this.source = source;
        }


    }

    public StudentMsg getStudentMsg() {
        return studentMsg;
    }

    public void setStudentMsg(StudentMsg studentMsg) {
        this.studentMsg = studentMsg;
    }

    /**
     * These static getters return the same literals as the private key constants, so outside code
     * can build the same binding keys.
     */
    public static String getOTHERID() {
        return "OTHERID";
    }

    public static String getOTHERNAME() {
        return "OTHERNAME";
    }

    public static String getOTHERSOURCE() {
        return "OTHERSOURCE";
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMd() {
        return md;
    }

    public void setMd(String md) {
        this.md = md;
    }
}
