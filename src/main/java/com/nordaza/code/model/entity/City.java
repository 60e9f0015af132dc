/*
 * Region node with an id, level, name and parent id; the data, county and city lists hold nested
 * regions of the same type.
 */
package com.nordaza.code.model.entity;

import com.nordaza.code.base.BaseModel;

import java.util.List;

public class City extends BaseModel {

	public String id = "";
	public String level = "";
	public String name = "";
	public String parentId = "";
	public List<City> data = null;
	public List<City> county = null;
	public List<City> city = null;
}
