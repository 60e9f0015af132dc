package com.nordaza.code.activity.alarm;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the device awake and turns the screen on while an alarm is shown, so the player it opens
 * comes up over the lock screen. The lock lets go by itself after a minute.
 */
public class AlarmServiceHelper {

    private static final long WAKE_LOCK_TIMEOUT_MS = 60 * 1000;

    private static PowerManager.WakeLock wakeLock = null;

    public static void acquireWakeLock(Context context) {
        // One lock is shared by every alarm.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.ON_AFTER_RELEASE, "AlarmServiceHelper");
            // The lock is not reference counted, so repeated acquires need no matching releases.
            // One release or the timeout frees it.
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire(WAKE_LOCK_TIMEOUT_MS);
    }
}
