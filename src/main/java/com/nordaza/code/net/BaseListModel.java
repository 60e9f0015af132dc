/*
 * List result model: a BaseModel whose data list, empty at start, holds further BaseListModel
 * entries.
 */
package com.nordaza.code.net;

import com.nordaza.code.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表结果 基类
 * */
public class BaseListModel extends BaseModel{
	public List<BaseListModel> data = new ArrayList<BaseListModel>();
}
