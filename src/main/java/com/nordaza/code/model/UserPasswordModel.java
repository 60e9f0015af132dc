/*
 * Adds only a nested data object of the same type to BaseModel.
 */
package com.nordaza.code.model;

import com.nordaza.code.base.BaseModel;

public class UserPasswordModel extends BaseModel {
    public UserPasswordModel  data=null;
}
