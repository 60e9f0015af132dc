package com.nordaza.code.service.apkautoupdate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.update.DownloadNotificationManager;
import com.nordaza.code.util.CheckUtil;

import java.io.File;

/**
 * Downloads the package that ApkDownloader was given, with NetRequest's progress dialog (it can
 * be cancelled unless the update is forced) and download notification, then opens the saved
 * package in the installer.
 */
public class DownloadService {

    /**
     * Set by ApkDownloader. While the url is empty, startDownload does nothing.
     */
    static String apkUrl = "";
    static boolean force = false;

    public static void startDownload(final Context context) {
        if (CheckUtil.isEmpty(apkUrl)) {
            return;
        }
        // The file name never changes, so each download replaces the last package.
        String savePath = KutingshuoLibrary.getInstance().getHomeDir() + "update.apk";
        // !force: a forced update gets a progress dialog that cannot be cancelled.
        NetLoading.getInstance().downLoadFileApk(context, apkUrl, savePath, !force,
                new RequestInfo.NetRequestCallback() {
                    @Override
                    public void requestSuccess(Exception error, int statusCode, String path, boolean isCache) {
                        // Only a 200 opens the installer; any other status ends with nothing
                        // shown.
                        if (statusCode == 200) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(new File(path)),
                                    "application/vnd.android.package-archive");
                            // Needed because context may not be an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Shows a download progress (0-100) in the download notification.
     */
    public static void updateProgress(int progress) {
        DownloadNotificationManager.getInstance().showProgress(progress);
    }
}
