/*
 * Keeps one record per book for the user in Token's userMsgModel, holding progress, an average
 * score string and a type, in the user_new_read_book_msg table. saveOrUpdate writes a record by
 * first deleting any stored row for the same book and user, then replacing. getUserMsg reads the
 * record back by book id for that same user. Database errors are printed rather than thrown.
 */
package com.nordaza.code.model.model;

import com.android.volley.db.DbException;
import com.android.volley.db.annotation.Column;
import com.android.volley.db.annotation.Table;
import com.android.volley.db.sqlite.Selector;
import com.android.volley.db.sqlite.WhereBuilder;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;

import java.util.ArrayList;
import java.util.List;

@Table(name = "user_new_read_book_msg")
public class UserReadBookMsg extends BaseModel {

    /**
     * The key column is marked autoGen = true; records are looked up by bookid and userid, not by
     * this id.
     */
    @Column(name = "id", isId = true,autoGen = true)
    public int id=0;
    @Column(name = "userid")
    public String userid = "";
    @Column(name = "bookid")
    public String bookid = "";
    /**
     * -1 is the default until a progress value is set.
     */
    @Column(name = "progress")
    public float progress = -1;
    @Column(name = "avescore")
    public String avescore = "";
    @Column(name = "type")
    public String type = "";

    @Override
    public String toString() {
        return "user_new_read_book_msg { id=" + id + ", userid='" + userid + '\'' +
                ", bookid='" + bookid + '\'' +
                ", progress=" + progress +
                ", avescore='" + avescore + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    /**
     * Returns true in every case; a failure from dbTools.save is only printed.
     */
    public static boolean save(UserReadBookMsg vo) {
        try {
            KutingshuoLibrary.getInstance().dbTools.save(vo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The deletion is keyed on Token's user id, not on vo.userid, so vo.userid must equal that id
     * for getUserMsg to find the stored row later.
     */
    public static boolean saveOrUpdate(UserReadBookMsg vo) {
        try {
            // remove the user's previous record for this book before replacing it
            KutingshuoLibrary.getInstance().dbTools.delete(UserReadBookMsg.class,
                    WhereBuilder.b("bookid", "==", vo.getBookid())
                            .and("userid", "==", Token.getInstance().userMsgModel.getId()));
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                save(vo);
                e2.printStackTrace();
            }
        }
        // The row is written with replace after the delete; if replace throws, save is tried
        // instead. The method returns true in every case.
        try {
            KutingshuoLibrary.getInstance().dbTools.replace(vo);
        } catch (Exception e) {
            save(vo);
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Matches userid against the id from Token's userMsgModel and bookid against bookId, and
     * returns the first row found. It returns null when CheckUtil.isEmpty reports the list empty,
     * which includes the case where the query throws and the initial empty list is kept.
     */
    public static UserReadBookMsg getUserMsg(String bookId) {
        List<UserReadBookMsg> list = new ArrayList<UserReadBookMsg>();
        try {
            list = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(UserReadBookMsg.class)
                    .where(WhereBuilder.b("userid", "==",
                            Token.getInstance().userMsgModel.getId()).and("bookid", "==", bookId)));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return !CheckUtil.isEmpty(list) ? list.get(0) : null;
    }



    public String getAvescore() {
        return avescore;
    }

    public void setAvescore(String avescore) {
        this.avescore = avescore;
    }

    public String getBookid() {
        return bookid;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }


}
