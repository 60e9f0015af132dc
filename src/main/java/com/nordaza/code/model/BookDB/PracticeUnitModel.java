/*
 * Maps one row of the practice_unit2 table, a practice unit belonging to a book, and also serves
 * as a response holder through its data and list fields, which carry no @Column annotation. Static
 * helpers work on either the shared KutingshuoLibrary handle or a passed DbTools to clear,
 * recreate, fill and query the table by bookId. Writes go through replace and fall back to plainer
 * saves when one throws, and every helper swallows its own exceptions. updateUnitList starts a
 * network fetch of the unit list whose result reaches the caller's callback.
 */
package com.nordaza.code.model.BookDB;

import com.android.volley.db.annotation.Column;
import com.android.volley.db.annotation.Table;
import com.android.volley.db.sqlite.Selector;
import com.android.volley.db.sqlite.WhereBuilder;
import com.android.volley.ext.RequestInfo;
import com.android.volley.ext.tools.DbTools;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.XML.UnitXML;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.CheckUtil;

import java.util.ArrayList;
import java.util.List;

@Table(name = "practice_unit2")
public class PracticeUnitModel extends BaseModel {

    public PracticeUnitModel data = null;
    public List<PracticeUnitModel> list = new ArrayList<>();
    @Column(isId = true, name = "id")
    public String id = "";
    @Column(name = "name")
    public String name = "";
    @Column(name = "url")
    public String url = "";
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
    @Column(name = "mp3")
    public String mp3 = "";
	/**
	 * Read as a boolean by getDownLoadStatus and copied across by saveValues.
	 */
	@Column(name = "isDownload")
	public int isDownload = 0;
	public boolean isOpen = false;
	public List<UnitXML> unitXMLs=new ArrayList<>();

	/**
	 * Any nonzero value counts as downloaded, e.g. isDownload 2 gives true.
	 */
	public boolean getDownLoadStatus(){
		return isDownload != 0;
	}

	public static boolean clearTable(){
		try {
			KutingshuoLibrary.getInstance().dbTools.deleteAll(PracticeUnitModel.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Drops and recreates the table, losing all rows; both calls share one try, so if the drop
	 * throws, the create is skipped.
	 */
	public static void  initTable(){
		try {
			KutingshuoLibrary.getInstance().dbTools.dropTable(PracticeUnitModel.class);
			KutingshuoLibrary.getInstance().dbTools.createTableIfNotExist(PracticeUnitModel.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void  initTable(DbTools dbTools){
		try {
			dbTools.dropTable(PracticeUnitModel.class);
			dbTools.createTableIfNotExist(PracticeUnitModel.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the table contents with converted copies of the given PracticeUnitModel2 items. One
	 * dbModel is reused: saveValues overwrites its column fields for each item right before it is
	 * written. Each item has its own try, so a failing item is printed and the rest are still
	 * written; a null list throws in the loop condition and is caught by the outer try.
	 */
	public static boolean saveOrUpdateList(DbTools dbTools,List<PracticeUnitModel2> list) {
		try {
			dbTools.deleteAll(PracticeUnitModel.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try{
			PracticeUnitModel dbModel=new PracticeUnitModel();
			for(int i=0;i<list.size();i++){
				try {
					dbModel.saveValues(list.get(i));
					saveOrUpdate(dbTools,dbModel);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return true;
	}

	public static boolean save1(DbTools dbTools,PracticeUnitModel model) {
		try {
			dbTools.save(model);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}


	/**
	 * Tries saveOrUpdate and, only if that throws, the plain save1.
	 */
	public static boolean save(DbTools dbTools,PracticeUnitModel model) {
		try {
			dbTools.saveOrUpdate(model);
		} catch (Exception e) {
			save1(dbTools,model);
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Start of the write chain for a passed handle: replace, then save, which tries saveOrUpdate
	 * and then save1, each step reached only when the one before throws.
	 */
	public static boolean saveOrUpdate(DbTools dbTools,PracticeUnitModel model) {
		try {
			dbTools.replace(model);
		} catch (Exception e) {
			save(dbTools,model);
			e.printStackTrace();
		}
		return true;
	}

	 /**
	  * Builds in-memory sample data: one unit from the test constructor (bookId 149, id 1619) plus
	  * ids 49 to 57 inclusive under bookId 12, ten units in all; nothing is written to the
	  * database.
	  */
	 public	static List<PracticeUnitModel> getTestList(){
		 List<PracticeUnitModel>list=new ArrayList<PracticeUnitModel>();
		 list.add(new PracticeUnitModel(true));
		 for(int i=49;i<=57;i++){
			 list.add(new PracticeUnitModel("12", ""+i, "test"+i));
		 }
		 return list;
	 }
	
	/**
	 * The flag is ignored; any value yields the same fixed sample unit.
	 */
	public PracticeUnitModel(boolean istest){
		this.bookId="149";
		this.id="1619";
		this.name="text";
		this.url="";
	}
	
	public PracticeUnitModel(String bookid,String id,String name){
		this.bookId=bookid;
		this.id=id;
		this.name=name;
		this.url="";
	}
	
	public PracticeUnitModel() {
		
	}
	
	@Override
	public String toString() {
		return "practice_unit2 [id='" + id + '\'' +
				", name='" + name + '\'' +
				", url='" + url + '\'' +
				", is_free='" + is_free + '\'' +
				", hasCartoon='" + hasCartoon + '\'' +
				", swf_url='" + swf_url + '\'' +
				", bookId='" + bookId + '\'' +
				", version='" + version + '\'' +
				", oldversion='" + oldversion + '\'' +
				", mp3='" + mp3 + '\'' +
				", isDownload=" + isDownload +
				']';
	}

	/**
	 * Copies the eleven column fields from a PracticeUnitModel2; isOpen, unitXMLs, data and list
	 * keep their current values.
	 */
	public void saveValues(PracticeUnitModel2 model) {
		this.id=model.id;
		this.name=model.name;
		this.url=model.url;
		this.is_free=model.is_free;
		this.hasCartoon=model.hasCartoon;
		this.swf_url=model.swf_url;
		this.bookId=model.bookId;
		this.version=model.version;
		this.oldversion=model.oldversion;
		this.mp3=model.mp3;
		this.isDownload=model.isDownload;
	}

	/**
	 * Returns every row whose stored bookId string equals the argument, or null if the query
	 * throws.
	 */
	public static List<PracticeUnitModel> getAllList(String bookId) {
		List<PracticeUnitModel> list = null;
		try {
			list = KutingshuoLibrary.getInstance().dbTools
					.findAll(Selector.from(PracticeUnitModel.class).where(
							WhereBuilder.b("bookId", "==", bookId)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
	 public static boolean save(PracticeUnitModel model) {
    	 try {
			KutingshuoLibrary.getInstance().dbTools.save(model);
		} catch (Exception e) {
			e.printStackTrace();
		}
         return true;
 	}

     /**
      * Tries replace first; if it throws, the plain insert in save(model) is attempted.
      */
     public static boolean saveOrUpdate(PracticeUnitModel model) {
         try {
             KutingshuoLibrary.getInstance().dbTools.replace(model);
         } catch (Exception e) {
             save(model);
             e.printStackTrace();
         }
         return true;
     }
	
	/**
	 * Before writing each item, fills an empty bookId in place from NetBookModel.getBookId(),
	 * turned into a string, so the caller's objects are changed too. Unlike the DbTools overload,
	 * existing rows are not cleared first. Nothing here catches a NullPointerException from a null
	 * list.
	 */
	public static boolean saveOrUpdateList(List<PracticeUnitModel> list){
		for(PracticeUnitModel model:list){
			if(CheckUtil.isEmpty(model.bookId)){
				model.bookId=""+NetBookModel.getBookId();
			}
			saveOrUpdate(model);
		}
		
		return true;
	}
	
	
	/**
	 * Changes the objects in memory only; nothing is saved. An item with oldversion "" and version
	 * "3" ends with oldversion "3", while a non-empty oldversion is kept as it is.
	 */
	public static void switchSaveVersion( List<PracticeUnitModel> list){
		for(PracticeUnitModel model:list){
			if(CheckUtil.isEmpty(model.oldversion)){
				model.oldversion=model.version;
			}
		}
	}
	
	
	public PracticeUnitModel getData() {
		return data;
	}

	public List<PracticeUnitModel> getList() {
		return list;
	}

	public void setList(List<PracticeUnitModel> list) {
		this.list = list;
	}

	public void setData(PracticeUnitModel data) {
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
	
	 public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}
	 
	 public boolean isOpen() {
		return isOpen;
	}
	
	/**
	 * Passes the KutingshuoLibrary instance to NetLoading and returns at once; this method neither
	 * waits for nor stores the result, which goes to netRequestCallback.
	 */
	public static void updateUnitList(RequestInfo.NetRequestCallback netRequestCallback){
		  NetLoading.getInstance().getPracticeUnitList(KutingshuoLibrary.getInstance(), netRequestCallback);  
	}
	
	
	/**
	 * Both check overrides only defer to BaseModel.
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
