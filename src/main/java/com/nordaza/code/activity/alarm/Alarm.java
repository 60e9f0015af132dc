package com.nordaza.code.activity.alarm;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * One alarm: a row of the alarms table (AlarmDatabaseHelper). time is the next time it goes off,
 * in milliseconds, or 0 while it is off.
 */
public final class Alarm implements Parcelable {

    public int id;
    public boolean enabled;
    public int hour;
    public int minutes;
    public DaysOfWeek daysOfWeek;
    public long time;
    public String label;

    public Alarm() {
        // The id stays -1 until addAlarm stores the row id.
        id = -1;
        // A new alarm starts at the current hour and minute, with no repeat days, off, and time 0.
        Calendar c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minutes = c.get(Calendar.MINUTE);
        daysOfWeek = new DaysOfWeek(0);
        label = "";
    }

    public Alarm(Cursor c) {
        id = c.getInt(c.getColumnIndexOrThrow(AlarmDatabaseHelper.COLUMN_ID));
        enabled = c.getInt(c.getColumnIndexOrThrow(AlarmDatabaseHelper.COLUMN_ENABLED)) == 1;
        hour = c.getInt(c.getColumnIndexOrThrow(AlarmDatabaseHelper.COLUMN_HOUR));
        minutes = c.getInt(c.getColumnIndexOrThrow(AlarmDatabaseHelper.COLUMN_MINUTES));
        daysOfWeek = new DaysOfWeek(c.getInt(c.getColumnIndexOrThrow(AlarmDatabaseHelper.COLUMN_DAYS_OF_WEEK)));
        time = c.getLong(c.getColumnIndexOrThrow(AlarmDatabaseHelper.COLUMN_ALARM_TIME));
        label = c.getString(c.getColumnIndexOrThrow(AlarmDatabaseHelper.COLUMN_MESSAGE));
    }

    /**
     * This must read the fields in exactly the order writeToParcel writes them.
     * AlarmDatabaseHelper marshals these bytes into the alert's extra.
     */
    private Alarm(Parcel p) {
        id = p.readInt();
        enabled = p.readInt() == 1;
        hour = p.readInt();
        minutes = p.readInt();
        daysOfWeek = new DaysOfWeek(p.readInt());
        time = p.readLong();
        label = p.readString();
    }

    public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
        public Alarm createFromParcel(Parcel p) {
            return new Alarm(p);
        }

        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeInt(id);
        p.writeInt(enabled ? 1 : 0);
        p.writeInt(hour);
        p.writeInt(minutes);
        p.writeInt(daysOfWeek.getCoded());
        p.writeLong(time);
        p.writeString(label);
    }

    /**
     * The days an alarm repeats on, one bit a day: bit 0 is Monday, bit 6 Sunday. No bit set means
     * the alarm goes off once.
     */
    public static final class DaysOfWeek {

        /** Calendar's day numbers in bit order. */
        private static final int[] DAY_MAP = new int[]{
                Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
                Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};

        private int days;

        public DaysOfWeek(int days) {
            this.days = days;
        }

        public int getCoded() {
            return days;
        }

        public boolean isSet(int day) {
            // The "> 0" test holds because bits 0 to 6 never reach the sign bit.
            return (days & (1 << day)) > 0;
        }

        public void set(int day, boolean set) {
            if (set) {
                days |= (1 << day);
            } else {
                days &= ~(1 << day);
            }
        }

        public boolean isRepeatSet() {
            return days != 0;
        }

        /** Short name of day (0 Monday .. 6 Sunday) in the device's language. */
        public static String getDayName(int day) {
            // The short weekdays are indexed by Calendar's day numbers, hence DAY_MAP. A day
            // outside 0 to 6 throws.
            return new DateFormatSymbols().getShortWeekdays()[DAY_MAP[day]];
        }

        /**
         * Days from c's day to the first day set, counting c's day as 0; 0 when none is set.
         */
        public int getNextAlarm(Calendar c) {
            if (days == 0) {
                return 0;
            }
            // Calendar's Monday is 2; bit 0 is Monday.
            int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            int dayCount = 0;
            for (; dayCount < 7; dayCount++) {
                // For example, if today is Friday (4) and only Monday (bit 0) is set, the checks
                // go 4, 5, 6, 0, so the result is 3.
                if (isSet((today + dayCount) % 7)) {
                    break;
                }
            }
            return dayCount;
        }

        /**
         * "每天" for every day, the short day names otherwise; with no day set, "" or, when
         * showNever, "只响一次".
         */
        public String toString(Context context, boolean showNever) {
            if (days == 0) {
                return showNever ? "只响一次" : "";
            }
            // 0x7f has all seven day bits set.
            if (days == 0x7f) {
                return "每天";
            }
            StringBuilder ret = new StringBuilder();
            for (int i = 0; i < 7; i++) {
                if (isSet(i)) {
                    if (ret.length() > 0) {
                        ret.append(" ");
                    }
                    ret.append(getDayName(i));
                }
            }
            return ret.toString();
        }
    }
}
