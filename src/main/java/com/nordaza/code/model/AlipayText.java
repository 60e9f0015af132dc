/*
 * Declares a model type that adds nothing to BaseModel.
 */
package com.nordaza.code.model;

import com.nordaza.code.base.BaseModel;

public class AlipayText  extends BaseModel{
}
