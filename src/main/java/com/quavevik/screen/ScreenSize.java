package com.quavevik.screen;

import android.content.Context;

import com.quavevik.util.DeviceUtils;

/**
 * Screen size in pixels for laying out the player; the same measure as DeviceUtils.
 */
public class ScreenSize {

    /**
     * Pixels in the current orientation, so width and height swap on rotation.
     */
    public static int getWidth(Context context) {
        return DeviceUtils.getScreenWidth(context);
    }

    public static int getHeight(Context context) {
        return DeviceUtils.getScreenHeight(context);
    }
}
