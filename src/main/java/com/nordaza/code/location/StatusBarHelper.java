package com.nordaza.code.location;

import android.app.Activity;

import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * Tints the status and navigation bars of an activity (the systembartint manager).
 */
public class StatusBarHelper extends SystemBarTintManager {
    public StatusBarHelper(Activity activity) {
        super(activity);
    }
}
