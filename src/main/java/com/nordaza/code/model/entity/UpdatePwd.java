/*
 * Adds only a self-typed data field, which stays null until assigned.
 */
package com.nordaza.code.model.entity;

import com.nordaza.code.base.BaseModel;

public class UpdatePwd extends BaseModel {

    public UpdatePwd data = null;
}
