/*
 * Maps one row of the user_msg_model table to an object whose integer id comes from the caller,
 * and offers static helpers that read and write those rows. Most helpers use the shared dbTools
 * held by the KutingshuoLibrary singleton. One getAllList overload and deleteAll instead use the
 * DbTools passed in by the caller. Every helper catches and prints its own exceptions. Failures
 * therefore show up only as null lists, a zero size or rows left unwritten, and never as thrown
 * errors.
 */
package com.nordaza.code.model.BookDB;

import com.android.volley.db.annotation.Column;
import com.android.volley.db.annotation.Table;
import com.android.volley.db.sqlite.Selector;
import com.android.volley.db.sqlite.WhereBuilder;
import com.android.volley.ext.tools.DbTools;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

@Table(name = "user_msg_model")
public class UserMessageModel2 extends BaseModel {
    /**
     * autoGen is false, so the id is not generated on insert and callers must set it; otherwise
     * every row carries the default 0.
     */
    @Column(name = "id", autoGen = false, isId = true)
    public int id=0;
    @Column(name = "userid")
    public String userid="";
    @Column(name = "unitid")
    public int unitid=0;
    @Column(name = "chaperid")
    public int chaperid=0;
    /**
     * count, sumcount, length and avescore default to -1, unlike unitid and chaperid, which
     * default to 0. Code reading them should not assume a non-negative value.
     */
    @Column(name = "count")
    public int count=-1;
    @Column(name = "sumcount")
    public int sumcount=-1;
    @Column(name = "length")
    public int length=-1;
    @Column(name = "avescore")
    public int avescore=-1;
    @Column(name = "type")
    public String type="";

    public UserMessageModel2() {
    }

    /**
     * Sets all nine mapped columns in declaration order, including the id that the database will
     * not generate.
     */
    public UserMessageModel2(int id, String userid, int unitid, int chaperid, int count, int sumcount, int length, int avescore, String type) {
        this.id = id;
        this.userid = userid;
        this.unitid = unitid;
        this.chaperid = chaperid;
        this.count = count;
        this.sumcount = sumcount;
        this.length = length;
        this.avescore = avescore;
        this.type = type;
    }
    @Override
    public String toString() {
        // Prefixes the table name and lists every column, quoting the two string fields.
        return "user_msg_model" +
                "[ id=" + id +
                ", userid='" + userid + '\'' +
                ", unitid=" + unitid +
                ", chaperid=" + chaperid +
                ", count=" + count +
                ", sumcount=" + sumcount +
                ", length=" + length +
                ", avescore=" + avescore +
                ", type='" + type + '\'' +
                ']';
    }

    /**
     * Uses the DbTools passed in rather than the shared dbTools. Returns null, not an empty
     * list, if the query throws.
     */
    public static List<UserMessageModel2> getAllList(DbTools dbTools){
        List<UserMessageModel2> list =null;

        try {
            list =  dbTools.findAll(UserMessageModel2.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * 清空数据
     */
    public  static boolean deleteAll(DbTools dbtools){

        try {
            dbtools.deleteAll(UserMessageModel2.class );
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true even when deleteAll throws. The exception is only printed, so the result
        // says nothing about whether rows were removed.
        return true;
    }

    public static void save(UserMessageModel2 data){
        try {
            // Uses the shared dbTools rather than one passed in; any failure is printed and
            // swallowed.
            KutingshuoLibrary.getInstance().dbTools.save(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveOrUpdate(UserMessageModel2 datas){
        try {
            // Tries replace first, which writes the row keyed by its id. If replace throws, it
            // falls back to a plain save, whose own errors are also swallowed.
            KutingshuoLibrary.getInstance().dbTools.replace(datas);
        } catch (Exception e) {
            save(datas);
            e.printStackTrace();
        }
    }

    public static void saveOrUpdateList(List<UserMessageModel2> datas){
        // Writes rows one at a time, each through saveOrUpdate, so one failing row does not stop
        // the rest. A null list throws here, since nothing catches it.
        for (int i = 0; i < datas.size(); i++) {
            saveOrUpdate(datas.get(i));
        }
    }

    public static List<UserMessageModel2> getAllList(String userid,int unitid,int chaperid,String type){
        List<UserMessageModel2> list =null;

        try {
            // All four conditions must hold at once: same user, type, unit and chapter. Returns
            // null if the query throws.
            list =  KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(UserMessageModel2.class).
                    where(WhereBuilder.b("userid","==",userid)
                            .and("type","==",type).and("unitid","==",unitid).and("chaperid","==",chaperid))
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same as the DbTools overload but on the shared dbTools; null on failure.
     */
    public static List<UserMessageModel2> getAllList(){
        List<UserMessageModel2> list =null;
        try {
            list =  KutingshuoLibrary.getInstance().dbTools.findAll(UserMessageModel2.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * Starts from an empty list so a thrown query yields 0; a null result from findAll also
     * yields 0.
     */
    public static int getAllListSize(){
        List<UserMessageModel2> list = new ArrayList<>();
        try {
            list =  KutingshuoLibrary.getInstance().dbTools.findAll(UserMessageModel2.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list == null ? 0 : list.size();
    }
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getUnitid() {
        return unitid;
    }

    public void setUnitid(int unitid) {
        this.unitid = unitid;
    }

    public int getChaperid() {
        return chaperid;
    }

    public void setChaperid(int chaperid) {
        this.chaperid = chaperid;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSumcount() {
        return sumcount;
    }

    public void setSumcount(int sumcount) {
        this.sumcount = sumcount;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getAvescore() {
        return avescore;
    }

    public void setAvescore(int avescore) {
        this.avescore = avescore;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
