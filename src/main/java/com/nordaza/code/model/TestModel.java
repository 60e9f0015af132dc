/*
 * Wraps a string-keyed map, which starts empty, in a BaseModel.
 */
package com.nordaza.code.model;

import com.nordaza.code.base.BaseModel;

import java.util.HashMap;
import java.util.Objects;

public class TestModel extends BaseModel {
    public HashMap<String,Objects> data=new HashMap<>();
}
