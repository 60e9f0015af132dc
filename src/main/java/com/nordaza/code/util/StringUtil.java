/*
 * Blank text, null, and the literal text "null" all count as empty.
 */
package com.nordaza.code.util;

public class StringUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0 || "null".equals(text);
    }
}
