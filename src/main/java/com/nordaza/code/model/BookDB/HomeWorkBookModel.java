/*
 * Keeps the homework book catalogue in the net_homebook2 table and the user's chosen book in
 * preferences. Preference keys end with the current user's id taken from Token, so each user on
 * the device has a separate choice. Token must hold a user model before any of these static calls.
 * updateHomeWorkBookList fetches the catalogue for the chosen book id and replaces the whole
 * table. getChooseHomeWorkBook fetches the chosen book and stores it, after which getBookId,
 * getBookName and getAppId read it back.
 */
package com.nordaza.code.model.BookDB;

import com.android.volley.db.annotation.Column;
import com.android.volley.db.annotation.Table;
import com.android.volley.db.sqlite.Selector;
import com.android.volley.db.sqlite.WhereBuilder;
import com.android.volley.ext.RequestInfo;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.Log;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;

import java.util.List;

/**
 * One catalogue entry per row. id is stored as text, and that same text is what saveChooseBookMsg
 * writes as the chosen id.
 */
@Table(name = "net_homebook2")
public class HomeWorkBookModel  extends BaseModel {

    ///教材id
    @Column(name = "id")
    public String id="";
    ///教材名称
    @Column(name = "name")
    public String name="";
    ///教材图片地址
    @Column(name = "photo")
    public String photo="";

    @Column(name = "applicationId")
    public String applicationId="";

    @Column(name = "tip")
    public String tip="";

    /**
     * Holds the list a catalogue response carries. updateHomeWorkBookList passes it on to
     * saveOrUpdateList.
     */
    public List<HomeWorkBookModel> data=null;

    /**
     * Writes the id, name, applicationId and photo of the chosen book, each under a key suffixed
     * with the user id. For example, user id 57 and book id 12 store "12" under
     * USER_CHOOSE_HOMEWORKBOOK57. The id key string is also logged.
     */
    public static void saveChooseBookMsg(HomeWorkBookModel model) {
        PreferencesUtil.putPreferences("USER_CHOOSE_HOMEWORKBOOK" +Token.getInstance().userMsgModel.id, model.id);
        String s="USER_CHOOSE_HOMEWORKBOOK"+Token.getInstance().userMsgModel.id;
        Log.i("isChooseBook="+s);
        PreferencesUtil.putPreferences("USER_CHOOSE_HOMEWORKBOOK_NAME" +Token.getInstance().userMsgModel.id, model.name);
        PreferencesUtil.putPreferences("CHOOSE_HOMEWORKBOOK_NAME_APPID" +Token.getInstance().userMsgModel.id, model.applicationId);

        PreferencesUtil.putPreferences("USER_CHOOSE_HOMEWORKBOOKBOOK_NAME_PHOTO" +Token.getInstance().userMsgModel.id, model.photo);
    }

    public static String getBookName() {
        return PreferencesUtil.getPreferences("USER_CHOOSE_HOMEWORKBOOK_NAME" +Token.getInstance().userMsgModel.id, "");
    }
    /**
     * A missing value falls back to "0" and parses to 0. A non-numeric value such as "abc" throws
     * inside the try, so it also gives 0.
     */
    public static int getBookId() {
        int bookId;
        try {
            bookId=Integer.parseInt(PreferencesUtil.getPreferences("USER_CHOOSE_HOMEWORKBOOK" +Token.getInstance().userMsgModel.id, "0"));
        }catch (Exception e){
            bookId=0;
        }
        return bookId;
    }
    /**
     * When no application id was saved for this user, the applicationId from ServerConfig is
     * returned instead.
     */
    public static String getAppId() {
        return PreferencesUtil.getPreferences("CHOOSE_HOMEWORKBOOK_NAME_APPID" +Token.getInstance().userMsgModel.id, ServerConfig.getInstance().applicationId);
    }

    /**
     * Appends the literal 4 to the given id, so "57" becomes "574".
     */
    public static String format(String userid){
        return userid+"4";
    }

    @Override
    public String toString() {
        return "net_homebook2{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", photo='" + photo + '\'' +
                ", applicationId='" + applicationId + '\'' +
                ", tip='" + tip + '\'' +
                '}';
    }

    public String getPhoto() {
        return photo;
    }

    public String getName() {
        return name;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getId() {
        return id;
    }

    public List<HomeWorkBookModel> getData() {
        return data;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setData(List<HomeWorkBookModel> data) {
        this.data = data;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Both getAllList variants print the stack trace and return null when the query throws, so
     * callers must handle null as well as an empty list.
     */
    public static List<HomeWorkBookModel> getAllList() {
        List<HomeWorkBookModel> list = null;
        try {
            list = KutingshuoLibrary.getInstance().dbTools.findAll(HomeWorkBookModel.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return list;
    }
    /**
     * Returns only the rows whose applicationId column equals the argument.
     */
    public static List<HomeWorkBookModel> getAllList(String applicationId) {
        List<HomeWorkBookModel> list = null;
        try {
            list = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(HomeWorkBookModel.class).where(WhereBuilder.b("applicationId", "==", applicationId)));
        }catch (Exception e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * This helper and the two after it return true even when the database call throws, so the
     * result does not report success.
     */
    public static boolean clearTable() {
        try {
            KutingshuoLibrary.getInstance().dbTools.deleteAll(HomeWorkBookModel.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }
    public static boolean save(HomeWorkBookModel msgModel) {
        try {
            KutingshuoLibrary.getInstance().dbTools.save(msgModel);
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }
    /**
     * Tries replace first. If that throws, it falls back to a plain save, which prints its own
     * stack trace if it also fails.
     */
    public static boolean saveOrUpdate(HomeWorkBookModel homeWorkBookModel) {
        try{
            KutingshuoLibrary.getInstance().dbTools.replace(homeWorkBookModel);
        }catch (Exception e){
            save(homeWorkBookModel);
           e.printStackTrace();
        }
        return true;
    }
    /**
     * Deletes every row before writing the list, so rows missing from the new list are gone
     * afterwards. If the delete throws, the replace is skipped and the table stays as it was. If
     * only the replace throws, the table is left empty.
     */
    public static boolean saveOrUpdateList(List<HomeWorkBookModel> homeWorkBookModel) {
        try{
            KutingshuoLibrary.getInstance().dbTools.deleteAll(HomeWorkBookModel.class);
            KutingshuoLibrary.getInstance().dbTools.replaceAll(homeWorkBookModel);
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }
    /**
     * Response wrapper whose data is a single book, which is the shape getChooseHomeWorkBook
     * parses.
     */
    public class SHomeWorkBookModel extends BaseModel{
        public HomeWorkBookModel data=null;
    }


    /**
     * Runs asynchronously and sends the chosen book id as text, or "0" when none is stored. The
     * table is replaced only when the status is 200, CheckCode passes and the returned list is not
     * empty.
     */
    public static void updateHomeWorkBookList() {
        NetLoading.getInstance().HomeWorkBookList(KutingshuoLibrary.getInstance().getAppContext(),true, String.valueOf(getBookId()), new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception ex, int statusCode, String response, boolean isCache) {
                HomeWorkBookModel accessoryModel = ModelParser.parseModel(response, HomeWorkBookModel.class);
                if (statusCode == 200) {
                    if (accessoryModel.CheckCode() && !CheckUtil.isEmpty(accessoryModel.data)) {
                        saveOrUpdateList(accessoryModel.data);
                    }
                }
            }

        });
    }
    /**
     * Stores the returned book as the user's choice only when the status is 200, the parsed
     * wrapper is not empty, CheckCode passes and data is present. In every other case the earlier
     * choice stays.
     */
    public static void getChooseHomeWorkBook() {
        NetLoading.getInstance().HomeWorkBook(KutingshuoLibrary.getInstance().getAppContext(),new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception ex, int statusCode, String response, boolean isCache) {
                SHomeWorkBookModel accessoryModel = ModelParser.parseModel(response, SHomeWorkBookModel.class);
                if (statusCode == 200) {
                    if (!CheckUtil.isEmpty(accessoryModel) && accessoryModel.CheckCode() && accessoryModel.data != null) {
                        saveChooseBookMsg(accessoryModel.data);
                    }
                }
            }

        });
    }
}
