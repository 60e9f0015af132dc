/*
 * Holds update details (version id, download path, source, status, description), with a version
 * list and a nested data object of the same type for wrapped responses. Four of its fields can be
 * saved to preferences under fixed keys, read back into the object, or reset to empty strings both
 * in memory and in storage.
 */
package com.nordaza.code.model.entity;

import com.nordaza.code.base.BaseModel;
import com.nordaza.code.util.PreferencesUtil;

import java.util.List;

public class AutoUpdateEntity extends BaseModel{

	public String version_id;
	public String path;
	public String is_used;
	public String status;
	public String source;
	public String desc;
	public List<AutoUpdateEntity> version;
	public AutoUpdateEntity data;
	public String application;
	
	/**
	 * These keys tie saveAutoModel, getAutoModel and cleanAutoModel to the same four stored
	 * values.
	 */
	public final static String SAVE_UPDATE_ACT_VER = "SAVE_UPDATE_ACT_version_id";
	public final static String SAVE_UPDATE_ACT_URL = "SAVE_UPDATE_ACT_version_path";
	public final static String SAVE_UPDATE_ACT_SOURCE = "SAVE_UPDATE_ACT_version_source";
	public final static String SAVE_UPDATE_ACT_STATUS = "SAVE_UPDATE_ACT_version_status";
	
	/**
	 * Persists only version_id, path, source and status; is_used, desc, application and the nested
	 * values are not stored.
	 */
	public void saveAutoModel(){
		PreferencesUtil.putPreferences(SAVE_UPDATE_ACT_VER,version_id);
		PreferencesUtil.putPreferences(SAVE_UPDATE_ACT_URL, path);
		PreferencesUtil.putPreferences(SAVE_UPDATE_ACT_SOURCE, source);
		PreferencesUtil.putPreferences(SAVE_UPDATE_ACT_STATUS, status);
	}
	
	/**
	 * 清空缓存
	 */
	public void cleanAutoModel(){
		// Resets the fields and the stored values together, so a later getAutoModel also yields ""
		// for each of the four.
		version_id = "";
		path = "";
		source = "";
		status = "";
		PreferencesUtil.putPreferences(SAVE_UPDATE_ACT_VER,"");
		PreferencesUtil.putPreferences(SAVE_UPDATE_ACT_URL, "");
		PreferencesUtil.putPreferences(SAVE_UPDATE_ACT_SOURCE, "");
		PreferencesUtil.putPreferences(SAVE_UPDATE_ACT_STATUS, "");
	}
	
	public void getAutoModel(){
		// Falls back to "" when a key has never been written, so the fields are non-null after
		// this call.
		version_id = PreferencesUtil.getPreferences(SAVE_UPDATE_ACT_VER, "");
		path = PreferencesUtil.getPreferences(SAVE_UPDATE_ACT_URL, "");
		source = PreferencesUtil.getPreferences(SAVE_UPDATE_ACT_SOURCE, "");
		status = PreferencesUtil.getPreferences(SAVE_UPDATE_ACT_STATUS, "");
	}
	
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setVersion(List<AutoUpdateEntity> version) {
		this.version = version;
	}

	public List<AutoUpdateEntity> getVersion() {
		return version;
	}

	public AutoUpdateEntity getData() {
		return data;
	}

	public void setData(AutoUpdateEntity data) {
		this.data = data;
	}

	public String getVersion_id() {
		return version_id;
	}

	public void setVersion_id(String version_id) {
		this.version_id = version_id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getIs_used() {
		return is_used;
	}

	public void setIs_used(String is_used) {
		this.is_used = is_used;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}
}
