/*
 * Holder whose only field is a nested instance of its own type, null by default.
 */
package com.nordaza.code.model.entity;

import com.nordaza.code.base.BaseModel;

public class Forgetpwd extends BaseModel {

	public Forgetpwd data = null;
}
