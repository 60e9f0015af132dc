/*
 * Abstract model base forcing subclasses to implement clearTable, save and toString.
 */
package com.nordaza.code.model.XML;

import com.nordaza.code.base.BaseModel;

public abstract class DbBaseModel extends BaseModel {
    public abstract boolean clearTable();
    public abstract void save(DbBaseModel fileCacheInfo);
    @Override
    public abstract String toString();
}
