/*
 * Persists practice units, each tied to a book by bookId, in the practice_unit table through the
 * shared dbTools of KutingshuoLibrary, and also serves as a plain value object with getters and
 * setters. Static helpers read all rows or the rows of one book, write single units or lists, and
 * clear the table. They catch and print exceptions, so reads yield null and writes yield true when
 * the database call fails. saveOrUpdateList fills a missing bookId from NetBookModel before
 * writing, and switchSaveVersion can run first to seed oldversion from version in memory. Fetching
 * units from the server goes through NetLoading and reports only through its callback.
 */
package com.nordaza.code.model.BookDB;

import com.android.volley.db.annotation.Column;
import com.android.volley.db.annotation.Table;
import com.android.volley.db.sqlite.Selector;
import com.android.volley.db.sqlite.WhereBuilder;
import com.android.volley.ext.RequestInfo;
import com.android.volley.ext.tools.DbTools;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.model.XML.UnitXML;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.CheckUtil;

import java.util.ArrayList;
import java.util.List;

/**单元
 *
 存储单元
 */
@Table(name = "practice_unit")
public class PracticeUnitModel2 extends BaseModel {
    /**
     * unitXMLs, data and list are holders filled through their setters; none of the static
     * database helpers here read them.
     */
    public List<UnitXML> unitXMLs = new ArrayList<>();
    public PracticeUnitModel2 data =null;
    public List<PracticeUnitModel2> list = new ArrayList<>();
    /**
     * Field initializers run before this body, so these assignments repeat the declared defaults:
     * every string column starts empty and isDownload at 0.
     */
    public PracticeUnitModel2() {
        this.bookId = "";
        this.id = "";
        this.name = "";
        this.url = "";
    }
    /**
     * The flag's value is ignored; any argument yields the same fixed sample unit, which
     * getTestList puts first.
     */
    public PracticeUnitModel2(boolean ok) {
        this.bookId = "149";
        this.id = "1619";
        this.name = "text";
        this.url = "";
    }
    /**
     * url is reset to empty here; columns not passed in keep their empty defaults.
     */
    public PracticeUnitModel2(String bookId ,String id,String name) {
        this.bookId = bookId;
        this.id = id;
        this.name = name;
        this.url = "";
    }

    /**
     * Builds the list in memory and touches no table. It starts with the boolean-constructor
     * sample, then adds one unit for each i from 49 to 57 inclusive. That gives 9 units with
     * bookId "12", ids "49" to "57" and names "test49" to "test57", so 10 entries in total.
     */
    public static List<PracticeUnitModel2> getTestList(){
        List<PracticeUnitModel2> beanList = new ArrayList<>();
        beanList.add(new PracticeUnitModel2(true));
        for (int i = 49; i <= 57; i++) {
            beanList.add(new PracticeUnitModel2("12",i+"","test"+i));
        }
        return beanList;
    }

    /**
     * id is marked as the key column, so it decides which stored row the replace call in
     * saveOrUpdate matches.
     */
    @Column(isId = true, name = "id")
    public String id = "";
    @Column(name = "name")
    public String name  = "";
    @Column(name = "url")
    public String url   = "";
    @Column(name = "is_free")
    public String is_free = "";
    @Column(name = "hasCartoon")
    public String hasCartoon = "";
    @Column(name = "swf_url")
    public String swf_url = "";

    @Column(name = "bookId")
    public String bookId = "";

    @Column(name = "version")
    public String version = "";
    @Column(name = "oldversion")
    public String oldversion = "";
    @Column(name ="mp3")
    public String mp3 = "";
    @Column(name ="isDownload")
    public int isDownload = 0;

    public boolean isOpen = false;

    /**
     * Any nonzero isDownload counts as downloaded: 1 or 2 both give true, and only 0 gives false.
     */
    public boolean getDownLoadStatus() {
        return isDownload != 0;
    }

    /**
     * Queries through the caller's DbTools rather than the library-wide one, and returns null, not
     * an empty list, if the query throws.
     */
    public static List<PracticeUnitModel2> getAllList(DbTools dbTools){
        try{
            return dbTools.findAll(PracticeUnitModel2.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A failed delete only prints its stack trace; the return value is true on every path.
     */
    public static boolean deleteAll(DbTools dbTools){
        try{
            dbTools.deleteAll(PracticeUnitModel2.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Same as deleteAll, but it always uses the library-wide dbTools instance.
     */
    public static boolean clearTable(){
        try{
            KutingshuoLibrary.getInstance().dbTools.deleteAll(PracticeUnitModel2.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public String toString() {
        return "practice_unit [id='" + id
                + "', name='" + name
                + "', url='" + url
                + "', is_free='" + is_free
                + "', hasCartoon='" + hasCartoon
                + "', swf_url='" + swf_url
                + "', bookId='" + bookId
                + "', version='" + version
                + "', oldversion='" + oldversion
                + "', mp3='" + mp3
                + "', isDownload=" + isDownload +"]";
    }

    /**
     * Selects the rows whose bookId column equals the argument. The result is null on a query
     * exception, so callers have to handle null as well as an empty list.
     */
    public static List<PracticeUnitModel2> getAllList(String bookId){
        try{
            return KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(PracticeUnitModel2.class).where(WhereBuilder.b("bookId", "==", bookId)));
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Exceptions are printed and swallowed, so the result is true whether or not the row was
     * written.
     */
    public static boolean save(PracticeUnitModel2 obj){

        try {
            KutingshuoLibrary.getInstance().dbTools.save(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Tries replace first. If replace throws, it falls back to a plain save, whose own failure is
     * swallowed inside save, so the result is true on every path.
     */
    public static boolean saveOrUpdate(PracticeUnitModel2 obj){

        try {
            KutingshuoLibrary.getInstance().dbTools.replace(obj);
        } catch (Exception e) {
            save(obj);
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Writes the units one at a time through saveOrUpdate, so a failing element does not stop the
     * rest. The passed objects are changed in place, and a null list throws NullPointerException
     * from the loop.
     */
    public static boolean saveOrUpdateList(List<PracticeUnitModel2> unitList){
        for(PracticeUnitModel2 e : unitList){
            if(CheckUtil.isEmpty(e.bookId)){ // 如果unit没有bookId 将当前课本id赋给unit
                e.bookId = NetBookModel.getBookId()+"";
            }
            saveOrUpdate(e);
        }
        return true;
    }

    /**
     * Changes the objects in memory only and writes nothing. Units whose oldversion is already set
     * keep it: version "3" with an empty oldversion gives oldversion "3", while an oldversion of
     * "2" stays "2". A later save is needed for the copy to reach the table.
     */
    public static void switchSaveVersion(List<PracticeUnitModel2> unitList){
        for(PracticeUnitModel2 e : unitList){
            if(CheckUtil.isEmpty(e.oldversion)){
                e.oldversion = e.version;
            }
        }
    }

    /**
     * Sends the request for the current user; the result arrives only through the callback.
     */
    public static void updateUnitList(RequestInfo.NetRequestCallback callback){
        NetLoading.getInstance().getPracticeUnitList(KutingshuoLibrary.getInstance(),callback);
    }

    public PracticeUnitModel2 getData() {
        return data;
    }

    public List<PracticeUnitModel2> getList() {
        return list;
    }

    public void setList(List<PracticeUnitModel2> list) {
        this.list = list;
    }

    public void setData(PracticeUnitModel2 data) {
        this.data = data;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getOldversion() {
        return oldversion;
    }

    public String getVersion() {
        return version;
    }

    public void setIsDownload(int isDownload) {
        this.isDownload = isDownload;
    }

    public int getIsDownload() {
        return isDownload;
    }

    public void setOldversion(String oldversion) {
        this.oldversion = oldversion;
    }


    public List<UnitXML> getUnitXMLs() {
        return unitXMLs;
    }

    public void setUnitXMLs(List<UnitXML> unitXMLs) {
        this.unitXMLs = unitXMLs;
    }
    public void setOpen(boolean open) {
        isOpen = open;
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Both overrides only delegate to BaseModel.
     */
    @Override
    public boolean CheckCode() {
        return super.CheckCode();
    }

    @Override
    public boolean CheckCodeMsg() {
        return super.CheckCodeMsg();
    }

    public void setVersion(String version) {
        this.version = version;
    }



    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getHasCartoon() {
        return hasCartoon;
    }

    public String getIs_free() {
        return is_free;
    }

    public String getSwf_url() {
        return swf_url;
    }

    public String getUrl() {
        return url;
    }

    public void setHasCartoon(String hasCartoon) {
        this.hasCartoon = hasCartoon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_free(String is_free) {
        this.is_free = is_free;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSwf_url(String swf_url) {
        this.swf_url = swf_url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMp3() {
        return mp3;
    }

    public void setMp3(String mp3) {
        this.mp3 = mp3;
    }
}
