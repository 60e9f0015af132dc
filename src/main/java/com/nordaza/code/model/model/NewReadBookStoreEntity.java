/*
 * Persists per-appid entries for one student and one current book in the new_read_book_store1
 * table, through the shared dbTools of KutingshuoLibrary. saveOrUpdateList stamps each incoming
 * entry with the given appid, the id from Token's userMsgModel and NetBookModel.getBookId() before
 * writing it. When the list is empty it clears the matching rows through deleteAll instead. getAll
 * reads rows back by appid and student. Database errors are printed and swallowed, so these static
 * helpers never pass an exception on to callers.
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

@Table(name = "new_read_book_store1")
public class NewReadBookStoreEntity extends BaseModel {

    /**
     * Key column (isId = true), a String that callers must set; it starts as an empty string
     * rather than null.
     */
    @Column(name = "id",isId = true)
    public String id = "";
    @Column(name = "name")
    public String name = "";
    public String photo = "";
    @Column(name = "tip")
    private String tip = "";

    @Column(name = "banner")
    private String banner = "";

    @Column(name = "studentid")
    private String studentid = "";

    @Column(name = "appid")
    public int appid = -1;

    @Column(name = "current_bookid")
    public String current_bookid = "";

    /**
     * Not a column; holds a nested list of the same type, and in this file only getData and
     * setData touch it.
     */
    public List<NewReadBookStoreEntity> data = null;


    @Override
    public String toString() {
        return "new_read_book_store1{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", tip='" + tip + '\'' +
                ", banner='" + banner + '\'' +
                ", studentid='" + studentid + '\'' +
                ", appid=" + appid +
                ", current_bookid='" + current_bookid + '\'' +
                '}';
    }

    /**
     * Returns true in every case; a failure from dbTools.save is only printed.
     */
    public static boolean save(NewReadBookStoreEntity vo) {
        try {
            KutingshuoLibrary.getInstance().dbTools.save(vo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Delegates to dbTools.saveOrUpdate and returns true in every case; an exception is printed
     * and not passed on.
     */
    public static boolean saveOrUpdate(NewReadBookStoreEntity vo) {
        try {
            KutingshuoLibrary.getInstance().dbTools.saveOrUpdate(vo);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                save(vo);
                e2.printStackTrace();
            }
        }
        return true;
    }

    /**
     * The entries are changed in place before saving, so the caller's objects end up carrying
     * these values. For example, calling with appid 7 and an empty list saves nothing and instead
     * has deleteAll(7) remove that appid's rows for the current book and student.
     */
    public static void saveOrUpdateList(List<NewReadBookStoreEntity> list, int appid) {
        if (!CheckUtil.isEmpty(list)) {
            for (NewReadBookStoreEntity vo : list) {
                vo.setAppid(appid);
                vo.setStudentid(Token.getInstance().userMsgModel.getId());
                // Appending "" turns the book id into the String form stored in current_bookid,
                // the same form that deleteAll compares against.
                vo.setCurrent_bookid(NetBookModel.getBookId()+"");
                saveOrUpdate(vo);
            }
        }else{
            deleteAll(appid);
        }
    }

    /**
     * The delete condition joins appid, current_bookid and studentid with and, so only rows for
     * the current book and the Token user under that appid are removed.
     */
    public static void deleteAll(int appid) {
        try {
            KutingshuoLibrary.getInstance().dbTools.delete(NewReadBookStoreEntity.class,
                    WhereBuilder.b("appid", "==", appid).and("current_bookid", "==", NetBookModel.getBookId()+"")
                    .and("studentid","==", Token.getInstance().userMsgModel.getId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike deleteAll, this query does not filter on current_bookid, so rows saved under every
     * book id for this appid and student come back. If the query throws, the empty list created
     * first is returned.
     */
    public static List<NewReadBookStoreEntity> getAll(int appid) {
        List<NewReadBookStoreEntity> list = new ArrayList<NewReadBookStoreEntity>();
        try {
            list = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(NewReadBookStoreEntity.class)
                    .where(WhereBuilder.b("appid", "==", appid).and("studentid","==",Token.getInstance().userMsgModel.getId())));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }



    public List<NewReadBookStoreEntity> getData() {
        return data;
    }

    public void setData(List<NewReadBookStoreEntity> data) {
        this.data = data;
    }

    public String getCurrent_bookid() {
        return current_bookid;
    }

    public void setCurrent_bookid(String current_bookid) {
        this.current_bookid = current_bookid;
    }

    public String getStudentid() {
        return studentid;
    }

    public void setStudentid(String studentid) {
        this.studentid = studentid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public int getAppid() {
        return appid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }
}
