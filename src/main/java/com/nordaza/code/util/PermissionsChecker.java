/*
 * Wraps an Activity to test and request Android runtime permissions. Every check goes through
 * lacksPermission, which compares checkCallingOrSelfPermission with PERMISSION_GRANTED. The group
 * checks stop at the first missing entry. The request methods call
 * ActivityCompat.requestPermissions only when something is missing, and they tag the request with
 * one of two codes that the Activity's result callback can tell apart. startAppSettings opens this
 * app's system details page.
 */
package com.nordaza.code.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

/**
 * 权限
 */

public class PermissionsChecker {
    //读取联系人
    public static final int PERMISSIONS_REQUEST_READ_CONTACTS = 2048;
    /**
     * The whole-list request uses 2048 and the single-permission request uses 2049, so results
     * from the two can be distinguished.
     */
    public static final int PERMISSIONS_REQUEST_READ_CONTACT = 2048+1;
    /**
     * Joined to the package name to build the URI the details screen expects, e.g.
     * "package:com.example".
     */
    private static final String PACKAGE_URL_SCHEME = "package:"; // 方案

    //检查的权限
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * This Activity is used for the permission checks, as the host of the request dialog, and to
     * start the settings screen.
     */
    private final Activity mContext;

    public PermissionsChecker(Activity context) {
        mContext = context;
    }

    // 判断权限集合
    public boolean lacksPermissions(String... permissions) {
        // The result is true as soon as one given permission is missing, and false for an empty
        // argument list.
        boolean b = false;
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                b = true;
                break;
            }
        }
        return b;
    }
    //全部权限
    public boolean lacksPermissions() {
        boolean b = false;
        for (String permission : PERMISSIONS) {
            if (lacksPermission(permission)) {
                b = true;
                break;
            }
        }
        return b;
    }
    //判断权限
    public boolean lacksPermissionsCompat() {
        boolean b = false;
        for (String permission : PERMISSIONS) {
            // This counts a permission only when it is ungranted and
            // shouldShowRequestPermissionRationale is also true for it; an ungranted one with no
            // rationale does not make the result true.
            if (lacksPermission(permission) && lacksPermissionRat(permission)) {
                b = true;
                break;
            }
        }
        return b;
    }
    //判断权限是否有下一步操作
    public boolean lacksPermissionRat(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(mContext, permission);
    }
    //判断权限
    // 判断是否缺少权限
    public boolean lacksPermission(String permission) {
        int a = mContext.checkCallingOrSelfPermission(permission);
        return a != PackageManager.PERMISSION_GRANTED;
    }
    /**
     * 获取权限
     */
    public void getPermissionInitItem(String PERMISSIONS) {
        // When the permission is already granted, no request is made and no result callback with
        // code 2049 follows.
        if(lacksPermission(PERMISSIONS)){
            // 缺少权限时, 请求权限
            ActivityCompat.requestPermissions(mContext, new String[]{PERMISSIONS}, PERMISSIONS_REQUEST_READ_CONTACT);
        }
    }
    /**
     * 获取全部权限
     */
    public void getPermissionInit() {
        // The full list is requested even if only one entry is missing.
        if(lacksPermissions(PERMISSIONS)){
            // 缺少权限时, 请求权限
            ActivityCompat.requestPermissions(mContext, PERMISSIONS, PERMISSIONS_REQUEST_READ_CONTACTS);
        }
    }


    // 启动应用的设置
    public void startAppSettings() {
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + mContext.getPackageName()));
        mContext.startActivity(intent);
    }


}
