/*
 * Stores the current student's playlist rows for one book in the "music_play_list_menu" table,
 * using the database tool held by the KutingshuoLibrary singleton. The static helpers save,
 * upsert, query and delete rows. Queries and deletes filter on the logged-in user's id from Token
 * together with a book id, so Token's userMsgModel must be set before they are called. Database
 * errors are printed and swallowed, so callers never see an exception: selectAll then returns
 * null, and a failed delete leaves the rows in place.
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

@Table(name = "music_play_list_menu")
public class MusicPlayList extends BaseModel {

    /**
     * Key column; autoGen lets the database generate its value, and 0 is the starting value on an
     * unsaved object.
     */
    @Column(name = "id", isId = true, autoGen = true)
    public int id = 0;

    //单元id
    @Column(name = "unit_id")
    private String unit_id = "";
    //MP3文件地址
    @Column(name = "mp3")
    private String mp3 = "";
    //lrc文件地址
    @Column(name = "lrc")
    private String lrc = "";
    //名称
    @Column(name = "name")
    private String name = "";
    //是否为试听
    @Column(name = "is_free")
    private String is_free = "";

    //书籍id
    @Column(name = "listen_bookid")
    private String listen_bookid = "";

    //学生id
    @Column(name = "student_id")
    private String student_id = "";

    /**
     * Lists every column except id, labelled with the table name.
     */
    @Override
    public String toString() {
        return "music_play_list_menu{" +
                "unit_id='" + unit_id + '\'' +
                ", mp3='" + mp3 + '\'' +
                ", lrc='" + lrc + '\'' +
                ", name='" + name + '\'' +
                ", is_free='" + is_free + '\'' +
                ", listen_bookid='" + listen_bookid + '\'' +
                ", student_id='" + student_id + '\'' +
                '}';
    }

    /**
     * 保存
     */
    public static void save(MusicPlayList playListWordEntity) {
        // A DbException is printed and swallowed, so a failed insert looks like a successful one
        // to the caller.
        try {
            KutingshuoLibrary.getInstance().dbTools.save(playListWordEntity);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * If the upsert throws, the entity is handed to plain save, which inserts it as a new row;
     * should that also fail, save's own catch prints its error.
     */
    public static void saveOrUpdate(MusicPlayList playListWordEntity) {
        try {
            KutingshuoLibrary.getInstance().dbTools.saveOrUpdate(playListWordEntity);
        } catch (DbException e) {
            // The fallback runs before the original stack trace is printed.
            save(playListWordEntity);
            e.printStackTrace();
        }
    }


    /**
     * 查询当前用户该书的播放列表
     */
    public static List<MusicPlayList> selectAll(String listenBookId) {
        // Stays null when the query throws, so callers must check for null before iterating.
        List<MusicPlayList> data = null;
        try {
            // Matches only rows whose student_id equals the logged-in user's id and whose
            // listen_bookid equals the argument; for user "42" and book "7", rows of other users
            // or other books are not returned.
            data = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from
                    (MusicPlayList.class)
                    .where(WhereBuilder.b("student_id", "==", Token.getInstance().userMsgModel.id)
                            .and("listen_bookid", "==", listenBookId)));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 删除当前用户该书的播放列表
     */
    public static void delPlaylist(String listenBookId) {
        try {
            // Uses the same two-column filter as selectAll, so other students' playlists for the
            // same book are left untouched.
            KutingshuoLibrary.getInstance().dbTools.delete(MusicPlayList.class, WhereBuilder.b("student_id",
                    "==", Token.getInstance().userMsgModel.id).and("listen_bookid", "==", listenBookId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public int getId() {
        return id;
    }

    /**
     * Changes the key value that identifies this row in the table.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getUnit_id() {
        return unit_id;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }

    public String getMp3() {
        return mp3;
    }

    public void setMp3(String mp3) {
        this.mp3 = mp3;
    }

    public String getLrc() {
        return lrc;
    }

    public void setLrc(String lrc) {
        this.lrc = lrc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIs_free() {
        return is_free;
    }

    public void setIs_free(String is_free) {
        this.is_free = is_free;
    }

    public String getListen_bookid() {
        return listen_bookid;
    }

    public void setListen_bookid(String listen_bookid) {
        this.listen_bookid = listen_bookid;
    }

    public String getStudent_id() {
        return student_id;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }
}
