/*
 * Records, per user and book, which units are selected, as rows in the "music_unit_list" table
 * reached through the database tool on the KutingshuoLibrary singleton. Static helpers insert,
 * upsert, query and delete rows. Queries and deletes match the userid column against the logged-in
 * user's id from Token and listen_bookid against the argument, so Token must hold a user first.
 * Every helper prints and swallows DbException.
 */
package com.nordaza.code.model.musicentity;

import com.android.volley.db.DbException;
import com.android.volley.db.annotation.Column;
import com.android.volley.db.annotation.Table;
import com.android.volley.db.sqlite.Selector;
import com.android.volley.db.sqlite.WhereBuilder;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.net.Token;

import java.util.List;

@Table(name = "music_unit_list")
public class UserUnitMusicListDB extends BaseModel {

    /**
     * Key column generated by the database (autoGen); 0 on an object not yet saved.
     */
    @Column(name = "id", isId = true, autoGen = true)
    public int id = 0;

    //用户ID
    @Column(name = "userid")
    public String userid = "";

    //书籍id
    @Column(name = "listen_bookid")
    public String listen_bookid = "";

    //单元ID
    @Column(name = "unitid")
    public String unitid = "";

    //是否选中
    @Column(name = "is_select")
    public String is_select = "0";

    /**
     * Prints every column except the generated id.
     */
    @Override
    public String toString() {
        return "music_unit_list{" +
                "userid='" + userid + '\'' +
                ", listen_bookid='" + listen_bookid + '\'' +
                ", unitid='" + unitid + '\'' +
                ", is_select='" + is_select + '\'' +
                '}';
    }

    /**
     * 保存
     */
    public static void save(UserUnitMusicListDB UserUnitMusicListDB) {
        // A failed insert is only printed, so the caller cannot tell that the row was not stored.
        try {
            KutingshuoLibrary.getInstance().dbTools.save(UserUnitMusicListDB);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * If the upsert throws, this falls back to save, which inserts a new row instead of updating
     * one.
     */
    public static void saveOrUpdate(UserUnitMusicListDB UserUnitMusicListDB) {
        try {
            KutingshuoLibrary.getInstance().dbTools.saveOrUpdate(UserUnitMusicListDB);
        } catch (DbException e) {
            save(UserUnitMusicListDB);
            e.printStackTrace();
        }
    }


    /**
     * 查询当前用户该书的单元列表
     */
    public static List<UserUnitMusicListDB> selectAll(String listenBookId) {
        // Returned as null when the query throws.
        List<UserUnitMusicListDB> data = null;
        try {
            // Returns only rows where userid equals the current user's id and listen_bookid equals
            // listenBookId.
            data = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from
                    (UserUnitMusicListDB.class)
                    .where(WhereBuilder.b("userid", "==", Token.getInstance().userMsgModel.id)
                            .and("listen_bookid", "==", listenBookId)));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 删除当前用户该书的单元列表
     */
    public static void delMusicList(String listenBookId) {
        try {
            // Removes only the current user's rows for this book; rows for other users or other
            // books remain.
            KutingshuoLibrary.getInstance().dbTools.delete(UserUnitMusicListDB.class, WhereBuilder.b("userid",
                    "==", Token.getInstance().userMsgModel.id).and("listen_bookid", "==", listenBookId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUnitid() {
        return unitid;
    }

    public void setUnitid(String unitid) {
        this.unitid = unitid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getListen_bookid() {
        return listen_bookid;
    }

    public void setListen_bookid(String listen_bookid) {
        this.listen_bookid = listen_bookid;
    }

    public String getIs_select() {
        return is_select;
    }

    /**
     * Takes the flag as a string, matching how the is_select column is stored.
     */
    public void setIs_select(String is_select) {
        this.is_select = is_select;
    }
}
