package com.nordaza.code.util;

/**
 * The app's log: one-argument calls log under the app tag, two-argument calls under their own tag.
 */
public class Log {
    /**
     * The tag the one-argument calls log under.
     */
    private static final String TAG = "xbz1l";

    public static void d(String msg) {
        // String.valueOf turns a null message into "null", so a null message is still logged.
        android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        android.util.Log.w(TAG, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }
}
