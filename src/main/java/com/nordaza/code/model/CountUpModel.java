package com.nordaza.code.model;

import com.nordaza.code.base.BaseModel;

import java.util.List;

/**
 * Reply of listen/countup: data.countAll holds one running total per count type.
 */
public class CountUpModel extends BaseModel {
    /**
     * data, and countAll inside it, are null when the reply lacks them.
     */
    public DataBean data = null;

    public static class DataBean {
        public List<CountAllBean> countAll = null;
    }

    /**
     * type is the server's count code ("1" book, "2" practice, "3" listen, ...), sum its total.
     */
    public static class CountAllBean {
        public String type = "";
        /**
         * The totals stay strings as sent, so the caller must parse them before any arithmetic.
         */
        public String sum = "";

        public String getType() {
            return type;
        }

        public String getSum() {
            return sum;
        }
    }
}
