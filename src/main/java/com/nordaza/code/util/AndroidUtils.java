/*
 * Reads the app's version from the package manager and device facts from system services. Each
 * version method looks the package up again. A failed lookup yields "" or 0 instead of an
 * exception.
 */
package com.nordaza.code.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Facts about the installed app and the device.
 */
public class AndroidUtils {

    /**
     * Flags 0 return only the basic package info, which is enough for the version fields. A
     * missing package becomes null so each caller can pick its own default.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String versionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int versionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The version code as text, which is "0" when the lookup fails.
     */
    public static String getAppVersionCode(Context context) {
        return String.valueOf(versionCode(context));
    }

    /**
     * The device id; without the phone-state permission, the Android id.
     */
    public static String imei(Context context) {
        // The Android id is also used when there is no telephony service or the device id is null
        // or blank, not only when the permission is missing.
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = manager == null ? null : manager.getDeviceId();
            if (!CheckUtil.isEmpty(id)) {
                return id;
            }
        } catch (SecurityException e) {
            Log.w("AndroidUtils", "no device id: " + e.getMessage());
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void copy2ClipBoard(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is only the clip's label; the clipboard holds the text given.
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
