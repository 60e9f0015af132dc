package com.nordaza.code.activity.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;

import com.nordaza.code.base.KutingshuoLibrary;

import java.util.Calendar;

/**
 * The alarms, kept in the table "alarms" of alarms.db, and the one AlarmManager alert that goes
 * to AlarmReceiver at the time of the next enabled alarm. A one-shot alarm stores the time it goes
 * off; a repeating one stores 0 and its time is worked out each time the next alert is set.
 * Writes notify CONTENT_URI, so the cursor of getAlarmsCursor requeries itself.
 */
public class AlarmDatabaseHelper extends SQLiteOpenHelper {

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_HOUR = "hour";
    public static final String COLUMN_MINUTES = "minutes";
    public static final String COLUMN_DAYS_OF_WEEK = "daysofweek";
    public static final String COLUMN_ALARM_TIME = "alarmtime";
    public static final String COLUMN_ENABLED = "enabled";
    public static final String COLUMN_MESSAGE = "message";

    /** Only a key for change notices; no provider answers it. */
    public static final Uri CONTENT_URI = Uri.parse("content://com.nordaza.code.alarm/alarm");

    private static final String TABLE = "alarms";
    private static final String ALARM_RAW_DATA = "intent.extra.alarm_raw";
    private static final String PREF_SNOOZE_ID = "snooze_id";
    private static final String PREF_SNOOZE_TIME = "snooze_time";

    private static AlarmDatabaseHelper instance = null;

    private AlarmDatabaseHelper(Context context) {
        // The version is 1 and onUpgrade does nothing. Raising the version alone keeps the old
        // table unchanged.
        super(context, "alarms.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_HOUR + " INTEGER, " + COLUMN_MINUTES + " INTEGER, " + COLUMN_DAYS_OF_WEEK + " INTEGER, "
                + COLUMN_ALARM_TIME + " INTEGER, " + COLUMN_ENABLED + " INTEGER, " + COLUMN_MESSAGE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static synchronized SQLiteDatabase getDatabase(Context context) {
        if (instance == null) {
            // The application context is used so the singleton holds no activity.
            instance = new AlarmDatabaseHelper(context.getApplicationContext());
        }
        return instance.getWritableDatabase();
    }

    /**
     * All alarms by time of day; the cursor follows later changes.
     */
    public static Cursor getAlarmsCursor(ContentResolver contentResolver) {
        Cursor cursor = getDatabase(KutingshuoLibrary.getInstance()).query(TABLE, null, null, null, null, null,
                COLUMN_HOUR + ", " + COLUMN_MINUTES);
        // Writes call notifyChange on CONTENT_URI, and that makes this cursor requery.
        cursor.setNotificationUri(contentResolver, CONTENT_URI);
        return cursor;
    }

    /** The alarm of id, or null. */
    public static Alarm getAlarm(Context context, int id) {
        Cursor cursor = getDatabase(context).query(TABLE, null, COLUMN_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null);
        try {
            return cursor.moveToFirst() ? new Alarm(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /** Saves a new alarm, enabled, and sets the next alert; returns its id. */
    public static int addAlarm(Context context, Alarm alarm) {
        alarm.enabled = true;
        // insert returns -1 when it fails, so the id is then -1.
        alarm.id = (int) getDatabase(context).insert(TABLE, null, createContentValues(alarm));
        context.getContentResolver().notifyChange(CONTENT_URI, null);
        setNextAlert(context);
        return alarm.id;
    }

    /** Saves the changes of an alarm, enabled, and sets the next alert. */
    public static void setAlarm(Context context, Alarm alarm) {
        // Saving always enables the alarm, even if it was off.
        saveEnabled(context, alarm, true);
        setNextAlert(context);
    }

    public static void deleteAlarm(Context context, int id) {
        // The snooze is forgotten before the row goes, so a snoozed alert of a deleted alarm is
        // not kept.
        disableSnoozeAlert(context, id);
        getDatabase(context).delete(TABLE, COLUMN_ID + "=?", new String[]{String.valueOf(id)});
        context.getContentResolver().notifyChange(CONTENT_URI, null);
        setNextAlert(context);
    }

    public static void enableAlarm(Context context, int id, boolean enabled) {
        Alarm alarm = getAlarm(context, id);
        if (alarm != null) {
            saveEnabled(context, alarm, enabled);
        }
        // The alert is recomputed even when no alarm has this id.
        setNextAlert(context);
    }

    private static void saveEnabled(Context context, Alarm alarm, boolean enabled) {
        alarm.enabled = enabled;
        getDatabase(context).update(TABLE, createContentValues(alarm), COLUMN_ID + "=?",
                new String[]{String.valueOf(alarm.id)});
        context.getContentResolver().notifyChange(CONTENT_URI, null);
    }

    /** Forgets the snooze of alarm id, if it is the one snoozed. */
    public static void disableSnoozeAlert(Context context, int id) {
        SharedPreferences prefs = context.getSharedPreferences(DeskClockMainActivity.PREFS_NAME, 0);
        if (prefs.getInt(PREF_SNOOZE_ID, -1) == id) {
            prefs.edit().remove(PREF_SNOOZE_ID).remove(PREF_SNOOZE_TIME).apply();
        }
    }

    /**
     * Points the AlarmManager alert at the enabled alarm that goes off first, with that alarm in
     * the extra AlarmReceiver reads; with none enabled the alert is cancelled. A one-shot alarm
     * whose time has passed is switched off.
     */
    public static void setNextAlert(Context context) {
        Alarm next = null;
        long now = System.currentTimeMillis();
        Cursor cursor = getDatabase(context).query(TABLE, null, COLUMN_ENABLED + "=?", new String[]{"1"},
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                Alarm alarm = new Alarm(cursor);
                // An enabled row with time 0 is a repeating alarm, because createContentValues
                // stores a time only for enabled one-shot alarms.
                if (alarm.time == 0) {
                    alarm.time = calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek).getTimeInMillis();
                } else if (alarm.time < now) {
                    // A one-shot alarm that has passed is switched off. Since it is now disabled,
                    // createContentValues writes its time as 0.
                    saveEnabled(context, alarm, false);
                    continue;
                }
                // When two alarms have the same time, the first row read is kept.
                if (next == null || alarm.time < next.time) {
                    next = alarm;
                }
            }
        } finally {
            cursor.close();
        }
        Intent intent = new Intent(context, AlarmReceiver.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (next == null) {
            // This uses the same receiver and request code 0 as the alert set below, so it matches
            // and cancels that alert. Extras play no part in the match.
            alarmManager.cancel(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
            return;
        }
        Parcel out = Parcel.obtain();
        // The bytes follow writeToParcel's field order, so whoever reads the extra needs the same
        // Alarm layout.
        next.writeToParcel(out, 0);
        out.setDataPosition(0);
        intent.putExtra(ALARM_RAW_DATA, out.marshall());
        out.recycle();
        // FLAG_CANCEL_CURRENT replaces any earlier alert, so only one is ever pending.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat, set() may be deferred by the system; setExact keeps the alarm's minute.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, next.time, sender);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, next.time, sender);
        }
    }

    /**
     * The next time hour:minutes comes on one of the days set (any day when none is), from now.
     */
    public static Calendar calculateAlarm(int hour, int minutes, Alarm.DaysOfWeek daysOfWeek) {
        Calendar c = Calendar.getInstance();
        int nowHour = c.get(Calendar.HOUR_OF_DAY);
        int nowMinute = c.get(Calendar.MINUTE);
        // If the time has already come today, including the current minute, counting starts from
        // tomorrow. For example, at 7:30 an alarm for 7:30 goes to tomorrow.
        if (hour < nowHour || hour == nowHour && minutes <= nowMinute) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minutes);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // The date then moves forward to the first day set. For example, on Saturday at 22:00 a
        // 7:00 alarm for Monday only first moves to Sunday, then getNextAlarm adds 1, giving
        // Monday at 7:00.
        c.add(Calendar.DAY_OF_YEAR, daysOfWeek.getNextAlarm(c));
        return c;
    }

    private static ContentValues createContentValues(Alarm alarm) {
        ContentValues values = new ContentValues();
        long time = 0;
        // Only enabled one-shot alarms store a time. Repeating and disabled alarms store 0.
        if (alarm.enabled && !alarm.daysOfWeek.isRepeatSet()) {
            time = calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek).getTimeInMillis();
        }
        values.put(COLUMN_ENABLED, alarm.enabled ? 1 : 0);
        values.put(COLUMN_HOUR, alarm.hour);
        values.put(COLUMN_MINUTES, alarm.minutes);
        values.put(COLUMN_ALARM_TIME, time);
        values.put(COLUMN_DAYS_OF_WEEK, alarm.daysOfWeek.getCoded());
        values.put(COLUMN_MESSAGE, alarm.label);
        return values;
    }
}
