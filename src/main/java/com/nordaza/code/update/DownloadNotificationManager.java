/*
 * Keeps a single progress notification for the APK download. init must run first: it stores the
 * context, gets the system notification service, and prepares a builder titled with the app label
 * and using the app icon. Each showProgress call updates that builder and posts it again under the
 * same id, replacing the earlier notification, and cancel removes it.
 */
package com.nordaza.code.update;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.ktslib.R;

public class DownloadNotificationManager {

    private static DownloadNotificationManager instance = null;
    private Context context = null;
    private static final int NOTIFICATION_ID = 0x0;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;

    public static DownloadNotificationManager getInstance() {
        if (CheckUtil.isEmpty(instance)) {
            instance = new DownloadNotificationManager();
        }
        return instance;
    }

    private DownloadNotificationManager() {
    }

    public boolean init(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) this.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(this.context);
        String appName = context
                .getString(this.context.getApplicationInfo().labelRes);
        int icon = this.context.getApplicationInfo().icon;
        builder.setContentTitle(appName).setSmallIcon(icon);
        return true;
    }

    /**
     * progress is a percentage on a 0 to 100 bar, so 40 fills 40% and is also formatted into the
     * text. Returns false without posting when init has not set a context.
     */
    public boolean showProgress(int progress) {
        if (CheckUtil.isEmpty(context)) {
            return false;
        }
        builder.setContentText((CharSequence) KutingshuoLibrary.getInstance().getString(
                R.string.android_auto_update_download_progress, progress));
        builder.setProgress(100, progress, false);
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, 0, new Intent(), Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setContentIntent(contentIntent);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
        return true;
    }

    public boolean cancel() {
        // Does nothing when init never ran; the method always returns true.
        if (!CheckUtil.isEmpty(notificationManager)) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
        return true;
    }
}
