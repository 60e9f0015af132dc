package com.quavevik.util;

import android.content.Context;

/**
 * Size of the display in pixels, as the current orientation shows it.
 */
public class DeviceUtils {

    public static int getScreenWidth(Context context) {
        // Pixels, not dp; width and height swap when the orientation changes.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
