package com.nordaza.code.base;

import java.io.Serializable;

/**
 * The envelope of every server reply: {@code code} is 0 on success, {@code msg} says why not.
 * Models are handed between screens as Serializable extras.
 */
public class BaseModel implements Serializable {
    /**
     * This is -1 until a reply sets it, so a model that was never filled from a reply fails
     * CheckCode.
     */
    public int code = -1;
    public String msg = "";

    public boolean CheckCode() {
        return code == 0;
    }

    /**
     * This is the same test as CheckCode; msg is not looked at.
     */
    public boolean CheckCodeMsg() {
        return CheckCode();
    }

    public int getCode() {
        return code;
    }
}
