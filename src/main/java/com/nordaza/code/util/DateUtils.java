/*
 * Formats a Date with the given pattern in the Chinese locale, using a new SimpleDateFormat each
 * call, so no formatter is shared between threads.
 */
package com.nordaza.code.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static final String FORMATOR_YMDHMS_1 = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMATOR_MD = "MM-dd";

    public static String getDateStr(Date date, String format) {
        return new SimpleDateFormat(format, Locale.CHINA).format(date);
    }
}
