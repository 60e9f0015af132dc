package com.nordaza.code.util;

import android.content.Context;

import com.nordaza.code.base.Library;

/**
 * Screen measures of the system bars, in pixels, for views that size themselves to the screen.
 */
public class ViewUtils {

    public static int getStatusBarHeight() {
        // Uses the application context, so it works without an Activity.
        return getSystemDimension(Library.getAppContext(), "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    public static int convertDpToPixel(float dp) {
        return DisplayUtil.dip2px(Library.getAppContext(), dp);
    }

    /**
     * A dimension the platform does not define gives 0.
     */
    private static int getSystemDimension(Context context, String name) {
        // Looks up the platform's own dimension by name in the "android" package.
        int resourceId = context.getResources().getIdentifier(name, "dimen", "android");
        // A resource id of 0 means the name is not found, so 0 is returned rather than throwing.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
