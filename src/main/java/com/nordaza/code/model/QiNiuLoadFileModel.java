/*
 * Carries an upload token and URL strings, with a nested data object.
 */
package com.nordaza.code.model;

import com.nordaza.code.base.BaseModel;

public class QiNiuLoadFileModel  extends BaseModel {
    public QiNiuLoadFileModel data=null;
    public String token="";
    public String url="";
    public String urls="";
}
