/*
 * User account data from a login or register response, with a nested data copy of the same type.
 * setPreference stores the id, name, password and mobile under fixed login keys; the other fields
 * are not saved.
 */
package com.nordaza.code.model.entity;

import com.nordaza.code.base.BaseModel;
import com.nordaza.code.util.PreferencesUtil;

public class Register extends BaseModel {

	public int id = 0;	//用户ID
	public String name = "";
	public String password = "";
	public String applicationId = "";
	public String type = "";
	public int status = -1;
	public int is_test = -1;
	public long limitTime = -1;
	public long created = -1;
	public long updated = -1;
	public String mobile = "";
	public Register data = null;
	
	public void setPreference(){
		// The int id is stored as text, so 42 becomes "42".
		PreferencesUtil.putPreferences("USER_ID_LOGIN", id+"");
		PreferencesUtil.putPreferences("USER_NAME_LOGIN", name);
		PreferencesUtil.putPreferences("USER_PASS_LOGIN", password);
		PreferencesUtil.putPreferences("USER_PHONE_LOGIN", mobile);
	}
}
