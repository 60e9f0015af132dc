/*
 * Carries a version id, an update URL and an update flag, nested under data.
 */
package com.nordaza.code.model;

import com.nordaza.code.base.BaseModel;

public class UpdateModel extends BaseModel {
    public String version_id="";
    public String update_url="";
    public int need_update=0;


    public UpdateModel data=null;

}
