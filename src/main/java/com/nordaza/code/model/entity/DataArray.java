/*
 * Wrapper whose only field is a nested list of the same type, null until it is assigned.
 */
package com.nordaza.code.model.entity;

import com.nordaza.code.base.BaseModel;

import java.util.List;

public class DataArray extends BaseModel {

	public List<DataArray> data = null;
}
