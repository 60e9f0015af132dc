/*
 * Plain data holder: a userid string plus four ints that all default to -1.
 */
package com.nordaza.code.model.entity;

import com.nordaza.code.base.BaseModel;

public class ScoreEntity extends BaseModel
{
    public String userid="";
    public int unitid=-1;
    public int score=-1;
    public int count=-1;
    public int id=-1;
}
