/*
 * Keeps at most one toast tracked in a static slot, so that showing a new toast or calling
 * cancelToast first cancels the one shown before it.
 */
package com.nordaza.code.activity.alarm;

import android.widget.Toast;

public class ToastHolder {

    private static Toast currentToast = null;

    private ToastHolder() {
    }

    public static void replaceToast(Toast toast) {
        if (currentToast != null) {
            currentToast.cancel();
        }
        
        currentToast = toast;
    }

    public static void cancelToast() {
        
        if (currentToast != null) {
            currentToast.cancel();
        }
        
        currentToast = null;
    }
}
