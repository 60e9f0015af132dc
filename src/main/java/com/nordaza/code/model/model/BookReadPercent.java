/*
 * Records one reading session for a book unit, both as a row in the local table bookread_percent1
 * and as an upload through NetLoading.saveReadSpeak. updateBookPercent sends a record. If the
 * server answers with status 200 and a body whose parsed model passes CheckCode, the local row
 * with that record's id is deleted; otherwise the record is saved locally when the save flag is
 * set. checkBookPercent replays every stored row with save set to false, so a failed retry leaves
 * the existing row in place instead of inserting another copy.
 */
package com.nordaza.code.model.model;

import com.android.volley.db.annotation.Column;
import com.android.volley.db.annotation.Table;
import com.android.volley.db.sqlite.Selector;
import com.android.volley.db.sqlite.WhereBuilder;
import com.android.volley.ext.RequestInfo;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;

import java.util.ArrayList;
import java.util.List;

@Table(name = "bookread_percent1")
public class BookReadPercent extends BaseModel {
    @Column(name = "id" ,isId = true,autoGen = true)
    private int id = 0;
    @Column(name="bookId")
    public String bookId = "";

    @Column(name="unitId")
    public String unitId = "";
    @Column(name="memberId")
    public String memberId = "";
    @Column(name="openTime")
    public String openTime = "";
    @Column(name="closeTime")
    public String closeTime = "";
    @Column(name="percent")
    public String percent = "0";

    public long startTime = 0,readTime = 0;
    /**
     * 1.openTime 打开时间
     * 2.percent 百分比数
     * */
    @Override
    public String toString() {
        return "bookread_percent1{" +
                "id=" + id +
                ", bookId='" + bookId + '\'' +
                ", unitId='" + unitId + '\'' +
                ", memberId='" + memberId + '\'' +
                ", openTime='" + openTime + '\'' +
                ", closeTime='" + closeTime + '\'' +
                ", percent='" + percent + '\'' +
                '}';
    }

    /**
     * Database errors are printed and swallowed, so the result is true whether or not the row was
     * written.
     */
    public static boolean save(BookReadPercent brp){
        try {
            KutingshuoLibrary.getInstance().dbTools.save(brp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Starts from an empty list, so a query that throws yields that empty list; on success the
     * result is whatever findAll returned.
     */
    public static List<BookReadPercent> getReadBook(){
        List<BookReadPercent> list = new ArrayList<BookReadPercent>();
        try {
            list = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(BookReadPercent.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void deleteReadBook(int id){
        try {
            KutingshuoLibrary.getInstance().dbTools.delete(BookReadPercent.class, WhereBuilder.b("id", "==",id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends each stored row again; rows the server confirms are removed by id in the callback, and
     * the rest stay for the next call.
     */
    public static void checkBookPercent(){
        List<BookReadPercent> list = new ArrayList<BookReadPercent>();
        try {
            list = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(BookReadPercent.class));
            if(!CheckUtil.isEmpty(list)){
                for(BookReadPercent msg:list){
                    updateBookPercent(false,msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean updateBookPercent(final boolean save,final BookReadPercent brp){
        // An empty memberId is filled from the current Token user before sending, and this changes
        // the passed record, so a later local save stores the filled id.
        if(CheckUtil.isEmpty(brp.getMemberId())){
            brp.setMemberId(Token.getInstance().userMsgModel.id);
        }
        NetLoading.getInstance().saveReadSpeak(KutingshuoLibrary.getInstance(), brp.getMemberId(), brp.getBookId(),

                brp.getUnitId(), brp.openTime, brp.closeTime, brp.percent, new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception error, int what, String msg, boolean cachedData) {

                // Any status other than 200, or an empty body, counts as failure and leads to a
                // local save only when save is true.
                if (what == 200 && !CheckUtil.isEmpty(msg)) {
                    // A body that cannot be parsed into a model leaves model null and is
                    // treated as a failed check.
                    BookReadPercent model = ModelParser.parseModel(msg, BookReadPercent.class);
                    if (model != null && model.CheckCode()) {
                        // Removes the row whose id equals brp's id, so a record that was loaded
                        // from the table deletes its own row.
                        BookReadPercent.deleteReadBook(brp.getId());
                    }else{
                        if(save){
                            BookReadPercent.save(brp);
                        }
                    }
                }else{
                    if(save){
                        BookReadPercent.save(brp);
                    }
                }

            }

        });
        // Returns the save argument, not the upload result; success or failure is handled only
        // inside the callback.
        return save;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBookId() {
        return bookId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }
    public void setReadTimeAdd(long readTime) {
        this.readTime += readTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }
}
