/*
 * Holds four strings and a year that defaults to 0, plus a nested Student in data, null by
 * default.
 */
package com.nordaza.code.model.entity;

import com.nordaza.code.base.BaseModel;

public class Student extends BaseModel
{
    public String province="";
    public String city="";
    public String county="";
    public String school="";
    public int year=0;
    public Student data=null;
}
