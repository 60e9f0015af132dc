/*
 * Handles a fired alarm broadcast by rebuilding the Alarm from raw parcel bytes carried in the
 * intent and then updating the stored schedule. Unless the alarm is more than thirty minutes late,
 * it holds a wake lock and posts a notification that opens DetailActivity, both on tap and as a
 * full-screen intent. The alarm id is used as the notification id and as the request code of both
 * pending intents, so each alarm has one notification slot.
 */
package com.nordaza.code.activity.alarm;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcel;
import android.util.Log;

import com.nordaza.code.activity.music.DetailActivity;
import com.nordaza.xbz1l.R;

/**
 *         Alarm notification
 */
public class AlarmReceiver extends BroadcastReceiver {

    /** If the alarm is older than STALE_THRESHOLD_MS, ignore. */
    private final static int STALE_THRESHOLD_MS = 1000 * 30 * 60;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onReceive(final Context context, Intent intent) {
        // The alarm arrives as marshalled bytes, not as a Parcelable extra. The position is reset
        // to 0 after unmarshall so that CREATOR reads from the start rather than from the end of
        // the data.
        byte[] data = intent.getByteArrayExtra("intent.extra.alarm_raw");
        Alarm alarm = null;
        if (data != null) {
            Parcel in = Parcel.obtain();
            in.unmarshall(data, 0, data.length);
            in.setDataPosition(0);
            alarm = Alarm.CREATOR.createFromParcel(in);
        }
        // Without a payload there is nothing to show, so only the next alert is rescheduled.
        if (alarm == null) {
            AlarmDatabaseHelper.setNextAlert(context);
            return;
        }
        // Bookkeeping runs before the staleness check, so even an ignored late alarm clears its
        // snooze. A one-shot alarm is then switched off, while a repeating one gets its next
        // occurrence scheduled.
        AlarmDatabaseHelper.disableSnoozeAlert(context, alarm.id);
        if (!alarm.daysOfWeek.isRepeatSet()) {
            AlarmDatabaseHelper.enableAlarm(context, alarm.id, false);
        } else {
            AlarmDatabaseHelper.setNextAlert(context);
        }

        // The threshold is 1,800,000 ms; an alarm due at 07:00 that is delivered at 07:31 is
        // dropped.
        if (System.currentTimeMillis() > alarm.time + STALE_THRESHOLD_MS) {
            Log.v("........", "Ignoring stale alarm");
            return;
        }
        AlarmServiceHelper.acquireWakeLock(context);
        Intent gotoIntent = new Intent(context, DetailActivity.class);
        gotoIntent.putExtra("intent.extra.alarm", alarm);
        gotoIntent.putExtra("alarm", true);

        // FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent that has this
        // alarm's request code.
        PendingIntent goIntent =
                PendingIntent.getActivity( context, alarm.id, gotoIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentIntent(goIntent);
        String app_name =  "闹钟";
        builder.setContentTitle(app_name);
        builder.setContentText("选择暂停或关闭此闹钟");
        builder.setSmallIcon(R.mipmap.icon);
        builder.setAutoCancel(true);

        Notification notification = builder.getNotification();

        // Lights and auto-cancel are also applied directly to the built notification's flags and
        // defaults.
        notification.flags |= Notification.FLAG_SHOW_LIGHTS |  Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_LIGHTS;

        // NO_USER_ACTION keeps this launch from counting as user-initiated, so the activity in
        // front gets no user-leave hint.
        Intent fullScreenIntent = new Intent(context, DetailActivity.class);
        fullScreenIntent.putExtra("intent.extra.alarm", alarm);
        fullScreenIntent.putExtra("alarm", true);
        fullScreenIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        notification.fullScreenIntent = PendingIntent.getActivity(context, alarm.id,fullScreenIntent, 0);

        // Posting under alarm.id replaces any earlier notification for the same alarm.
        getNotificationManager(context).notify(alarm.id, notification);

    }

    private NotificationManager getNotificationManager(Context context){
        return (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
    }
}
