/*
 * Describes one point-read unit stored in the pointreadunit table, with a string id as its key.
 * Static helpers recreate the table, query the rows of one book, and save an entity after first
 * looking for a stored row equal in all eight columns. The list and data fields carry nested units
 * and have no column annotation.
 */
package com.nordaza.code.model.entity;

import com.android.volley.db.DbException;
import com.android.volley.db.annotation.Column;
import com.android.volley.db.annotation.Table;
import com.android.volley.db.sqlite.Selector;
import com.android.volley.db.sqlite.WhereBuilder;
import com.android.volley.ext.tools.DbTools;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.util.CheckUtil;

import java.util.ArrayList;
import java.util.List;

@Table(name = "pointreadunit")
public class PointReadUnitEntity extends BaseModel {

	@Column(name = "id" , isId = true)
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
	@Column(name = "version")
	public String version = "";
	@Column(name = "bookId")
	public String bookId = "";

	/**
	 * Not annotated with Column, unlike the eight persisted fields above.
	 */
	public List<PointReadUnitEntity> list = null;
	private List<PointReadUnitEntity> data = null;
	public List<PointReadUnitEntity> getList() {
		return list;
	}

	public void setList(List<PointReadUnitEntity> list) {
		this.list = list;
	}

	public List<PointReadUnitEntity> getData() {
		return data;
	}

	public void setData(List<PointReadUnitEntity> data) {
		this.data = data;
	}
	/**
	 * Drops the table before recreating it, so every stored unit is lost on each call; failures
	 * are only printed.
	 */
	public static void initTable(DbTools dbTools) {
		try{
			dbTools.dropTable(PointReadUnitEntity.class);
			dbTools.createTableIfNotExist(PointReadUnitEntity.class);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * If the query throws, the empty list created here is returned instead.
	 */
	public static List<PointReadUnitEntity> getPointReadUnit(String bookId){
		List<PointReadUnitEntity> familyUnitLogDataList = new ArrayList<>();
		try {
			familyUnitLogDataList = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(PointReadUnitEntity.class).where(WhereBuilder.b("bookId","==",bookId)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return familyUnitLogDataList;
	}

	/**
	 * A null or empty entity is skipped. Otherwise the method takes the id of the last stored row
	 * matching every column, then saves or updates. Any exception falls back to a plain save, and
	 * the result is true in every case.
	 */
	public static boolean saveOrUpdate(PointReadUnitEntity pracdata){
		try {
			if( !CheckUtil.isEmpty(pracdata)) {
				PointReadUnitEntity order = getOnePracticeData(pracdata);
				if(!CheckUtil.isEmpty(order))
					pracdata.setId(order.getId());
				KutingshuoLibrary.getInstance().dbTools.saveOrUpdate(pracdata);
			}
		} catch (Exception e) {
			// Retries as an insert; a failure there is printed by save and not reported.
			save(pracdata);
			e.printStackTrace();
		}
		return true;
	}
	//保存
	public static void save(PointReadUnitEntity pracdata){
		try {
			KutingshuoLibrary.getInstance().dbTools.save(pracdata);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	//获取一条数据
	public static PointReadUnitEntity getOnePracticeData(PointReadUnitEntity data){
		// Every column must match, including id, so a row that differs in any field, such as url,
		// is not found.
		try {
			List<PointReadUnitEntity> unitXMLList = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(PointReadUnitEntity.class).where(
					WhereBuilder.b("id","==",data.getId())
							.and("name","==",data.getName())
							.and("url","==",data.getUrl())
							.and("is_free","==",data.getIs_free())
							.and("hasCartoon","==",data.getHasCartoon())
							.and("swf_url","==",data.getSwf_url())
							.and("version","==",data.getVersion())
							.and("bookId","==",data.getBookId())
			));
			// When several rows match, the last one in the result is returned; no match or a
			// DbException gives null.
			if(!CheckUtil.isEmpty(unitXMLList))
				return unitXMLList.get(unitXMLList.size()-1);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String toString() {
		// Lists all eight persisted fields; list and data are left out.
		return "pointreadunit{" +
				"id='" + id + '\'' +
				", name='" + name + '\'' +
				", url='" + url + '\'' +
				", is_free='" + is_free + '\'' +
				", hasCartoon='" + hasCartoon + '\'' +
				", swf_url='" + swf_url + '\'' +
				", version='" + version + '\'' +
				", bookId='" + bookId + '\'' +
				'}';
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIs_free() {
		return is_free;
	}

	public void setIs_free(String is_free) {
		this.is_free = is_free;
	}

	public String getHasCartoon() {
		return hasCartoon;
	}

	public void setHasCartoon(String hasCartoon) {
		this.hasCartoon = hasCartoon;
	}

	public String getSwf_url() {
		return swf_url;
	}

	public void setSwf_url(String swf_url) {
		this.swf_url = swf_url;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
}
