package com.nordaza.code.model.homework;

import com.nordaza.code.util.ModelParser;

import java.io.Serializable;

/**
 * describe:小题选项 - 题型1、3
 * The options A to G of one small question, parsed from its choose JSON. An option missing from
 * the JSON is null.
 */
public class SmallChoose13 implements Serializable {
    /**
     * There are no setters: the options are filled only by parsing, and any of A to G may be null.
     */
    private Bean A;
    private Bean B;
    private Bean C;
    private Bean D;
    private Bean E;
    private Bean F;
    private Bean G;

    public static SmallChoose13 getGsonData(String gsonStr) {
        SmallChoose13 choose13 = ModelParser.parseModel(gsonStr, SmallChoose13.class);
        return choose13;
    }

    public Bean getA() {
        return A;
    }

    public Bean getB() {
        return B;
    }

    public Bean getC() {
        return C;
    }

    public Bean getD() {
        return D;
    }

    public Bean getE() {
        return E;
    }

    public Bean getF() {
        return F;
    }

    public Bean getG() {
        return G;
    }

    /**
     * One option: lable is the letter shown, content its text, src its picture.
     */
    public static class Bean implements Serializable {
        /**
         * None of these has a default, so callers check each one before use.
         */
        private String lable;
        private String content;
        private String src;

        public String getLable() {
            return lable;
        }

        public String getContent() {
            return content;
        }

        public String getSrc() {
            return src;
        }
    }
}
