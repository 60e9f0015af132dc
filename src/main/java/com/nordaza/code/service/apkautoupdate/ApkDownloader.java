package com.nordaza.code.service.apkautoupdate;

import android.content.Context;
import android.content.Intent;

/**
 * Takes the new version's package address from the update dialog and asks the main screen
 * (CActivityGroup, page flag 4) to download it: the download's progress dialog needs that top
 * window, not a tab's. force comes from a version whose update may not be put off.
 */
public class ApkDownloader {

    /**
     * The url and force are stored before the broadcast, so they are in place when the main screen
     * starts the download.
     */
    public static void startDownload(Context context, String url, boolean force) {
        DownloadService.apkUrl = url;
        DownloadService.force = force;
        Intent intent = new Intent("action_change_page");
        intent.putExtra("action_change_page", 4);
        context.sendBroadcast(intent);
    }
}
