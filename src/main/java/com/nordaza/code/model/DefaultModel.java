package com.nordaza.code.model;

import com.nordaza.code.base.BaseModel;

/**
 * Reply of the score and practice log uploads: data.flag holds one flag per uploaded record, in
 * the order they were sent ("1" asks for the recording to be uploaded).
 */
public class DefaultModel extends BaseModel {
    public String[] flag = new String[0];

    /**
     * The reply nests a second DefaultModel under data, and flag is read from that inner one.
     */
    public DefaultModel data = null;

    public String[] getFlag() {
        return flag;
    }
}
