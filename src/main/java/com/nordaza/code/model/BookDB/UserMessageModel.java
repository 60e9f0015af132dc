/*
 * Persists per-user progress rows in the user_msg_model1 table, keyed by userid, type, unitid and
 * chaperid. There are two families of helpers. One uses KutingshuoLibrary's shared dbTools, and
 * its saveOrUpdate first deletes rows with the same four keys before writing. The other takes an
 * explicit DbTools, and its list method empties the table and refills it from UserMessageModel2
 * objects through saveValues. Writes fall back from replace to saveOrUpdate to save, and every
 * exception is printed rather than thrown.
 */
package com.nordaza.code.model.BookDB;

import com.android.volley.db.annotation.Column;
import com.android.volley.db.annotation.Table;
import com.android.volley.db.sqlite.Selector;
import com.android.volley.db.sqlite.WhereBuilder;
import com.android.volley.ext.tools.DbTools;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.base.KutingshuoLibrary;

import java.util.ArrayList;
import java.util.List;

/**
 * 答题
 *
 */
@Table(name="user_msg_model1")
public class UserMessageModel extends BaseModel {

	@Column(name = "id", isId = true)
	public int id = 0;
	@Column(name = "userid")
	public String userid = "";
	@Column(name = "unitid")
	public int unitid = 0;
	@Column(name = "chaperid")
	public int chaperid = 0;
	/**
	 * count, sumcount, length and avescore default to -1, while the id fields default to 0.
	 */
	@Column(name = "count")
	public int count = -1;
	@Column(name = "sumcount")
	public int sumcount = -1;
	@Column(name = "length")
	public int length = -1;
	@Column(name = "avescore")
	public int avescore = -1;
	@Column(name = "type")
	public String type = "";

	public UserMessageModel(){}
	public UserMessageModel(int id, String userid, int unitid, int chaperid, int count, int sumcount, int length, int avescore, String type){
		this.id = id;
		this.userid = userid;
		this.unitid= unitid;
		this.chaperid = chaperid;
		this.count = count;
		this.sumcount = sumcount;
		this.length = length;
		this.avescore = avescore;
		this.type = type;
	}
	@Override
	public String toString() {
		return "user_msg_model1 { " +
				"id=" + this.id +
				", userid='" + this.userid +
				"', unitid=" + this.unitid +
				", chaperid=" + this.chaperid +
				", count=" + this.count +
				", sumcount=" + this.sumcount +
				", length=" + this.length +
				", avescore=" + this.avescore +
				", type='" + this.type +
				"'}";
	}

	/**
	 * Dropping before creating throws away every stored row and leaves an empty table. If the drop
	 * throws, the create does not run.
	 */
	public static void initTable() {
		try {
			KutingshuoLibrary.getInstance().dbTools.dropTable(UserMessageModel.class);
			KutingshuoLibrary.getInstance().dbTools.createTableIfNotExist(UserMessageModel.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same drop-then-create sequence, but on the DbTools passed in rather than the shared one.
	 */
	public static void initTable(DbTools db) {
		try {
			db.dropTable(UserMessageModel.class);
			db.createTableIfNotExist(UserMessageModel.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void save(UserMessageModel session) {
		try {
			KutingshuoLibrary.getInstance().dbTools.save(session);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tries saveOrUpdate. If that throws, it prints the error and then tries a plain save.
	 */
	public static void saveorup(UserMessageModel session) {
		try {
			KutingshuoLibrary.getInstance().dbTools.saveOrUpdate(session);
		} catch (Exception e) {
			e.printStackTrace();
			save(session);
		}
	}

	public static void saveOrUpdate(UserMessageModel session) {
		try {
			// Removes earlier rows with the same userid, type, unitid and chaperid, so the write
			// below does not sit beside an older entry for that combination.
			KutingshuoLibrary.getInstance().dbTools.delete(UserMessageModel.class, WhereBuilder.b("userid", "==", session.userid).and("type", "==", session.type).and("unitid", "==", session.unitid).and("chaperid", "==", session.chaperid));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A separate try, so a failed delete still lets the write go ahead.
		try  {
			KutingshuoLibrary.getInstance().dbTools.replace(session);
		} catch (Exception e) {
			save(session);
			e.printStackTrace();
		}
	}
	
	/**
	 * A null list throws NullPointerException, because the loop is not guarded.
	 */
	public static void saveOrUpdateList(List<UserMessageModel> list) {
		for (int i = 0; i < list.size(); i++) {
			saveOrUpdate(list.get(i));
		}
	}
	
	public static List<UserMessageModel> getAllList(String userid,int unitid,int chaperid,String type) {
		List<UserMessageModel> list = null;
		try {
			// All four keys must match. Returns null if the query throws.
			list = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(UserMessageModel.class).where(WhereBuilder.b("userid", "==", userid).and("type", "==", type).and("unitid", "==", unitid).and("chaperid", "==", chaperid)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public static List<UserMessageModel> getUnitAllList(String userid,String unitid,String type) {
		List<UserMessageModel> list = null;
		try {
			// Matches on userid and unitid only, so rows of every type for that unit come back.
			list = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(UserMessageModel.class).where(WhereBuilder.b("userid", "==", userid).and("unitid", "==", unitid)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static List<UserMessageModel> getAllList() {
		List<UserMessageModel> list = null;
		try {
			list = KutingshuoLibrary.getInstance().dbTools.findAll(UserMessageModel.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Returns 0 if the query throws before the list is assigned or if findAll gives null.
	 */
	public static int getAllListSize() {
		List<UserMessageModel> list = new ArrayList<UserMessageModel>() ;
		try {
			list = KutingshuoLibrary.getInstance().dbTools.findAll(UserMessageModel.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list == null ? 0 : list.size();
	}


	/**
	 * Overwrites this object's nine fields with those of the given UserMessageModel2, including
	 * id.
	 */
	public void saveValues(UserMessageModel2 model) {
		this.id = model.id;
		this.userid = model.userid;
		this.unitid= model.unitid;
		this.chaperid = model.chaperid;
		this.count = model.count;
		this.sumcount = model.sumcount;
		this.length = model.length;
		this.avescore = model.avescore;
		this.type = model.type;
		
	}
		
	public static boolean saveOrUpdateList(DbTools db, List<UserMessageModel2> list) {
		try {
			// Clearing the table first means it ends up holding only the rows from this list that
			// were written without error.
			db.deleteAll(UserMessageModel.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// A single instance is refilled for each element and written before the next element
			// overwrites it.
			UserMessageModel item = new UserMessageModel();
			for (int i = 0; i < list.size(); i++) {
				// The per-element catch lets the loop go on after one element fails.
				try {
					item.saveValues(list.get(i));
					saveOrUpdate(db,item);
				} catch (Exception het2) {
					het2.printStackTrace();
				}
			}
		} catch (Exception het) {
			het.printStackTrace();
		}
		
		return true;
	}
	
	/**
	 * The last step of the fallback chain: a plain save whose exceptions are printed and dropped.
	 */
	public static boolean save1(DbTools db,UserMessageModel session) {
		try {
			db.save(session);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Tries saveOrUpdate and falls back to save1 if it throws.
	 */
	public static boolean save(DbTools db,UserMessageModel session) {
		try {
			db.saveOrUpdate(session);
		} catch (Exception e) {
			save1(db,session);
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Attempts replace, then save(db), then save1, each tried only when the one before throws.
	 * Unlike the overload without DbTools, it does not first delete rows by key.
	 */
	public static boolean saveOrUpdate(DbTools db,UserMessageModel session) {
		try  {
			db.replace(session);
		} catch (Exception e) {
			save(db,session);
			e.printStackTrace();
		}
		return true;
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
