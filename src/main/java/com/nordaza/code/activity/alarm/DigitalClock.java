/*
 * Draws the clock's time from a Calendar into the two child views found after inflation. When
 * live, attaching to a window registers one receiver for minute ticks, clock changes and time zone
 * changes, and draws the current time at once; each broadcast then redraws it. Detaching
 * unregisters that receiver. setLive must come before attach so that registering and unregistering
 * agree.
 */
package com.nordaza.code.activity.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaza.ktslib.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Shows a time in its child TextViews timeDisplay and am_pm, in the device's 12 or 24 hour form
 * (am_pm is hidden in the 24 hour form). Live, it shows the current time and follows the minute;
 * set not live, it shows the time given to updateTime.
 */
public class DigitalClock extends LinearLayout {

    private TextView timeDisplay;
    private TextView amPm;
    /**
     * Read both when attaching and when detaching, so it must keep the same value between the two.
     */
    private boolean live = true;
    /**
     * Guards the unregister so that a detach with no attach before it does not unregister a
     * receiver that was never registered.
     */
    private boolean attached = false;

    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime(Calendar.getInstance());
        }
    };

    public DigitalClock(Context context) {
        super(context);
    }

    public DigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children are looked up only here, so updateTime and setTypeface work only after
        // inflation.
        timeDisplay = (TextView) findViewById(R.id.timeDisplay);
        amPm = (TextView) findViewById(R.id.am_pm);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        if (live) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            getContext().registerReceiver(timeReceiver, filter);
            // TIME_TICK comes only at the next minute change, so the time is drawn now.
            updateTime(Calendar.getInstance());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (attached && live) {
            getContext().unregisterReceiver(timeReceiver);
        }
        attached = false;
    }

    /** Call before the view is attached. */
    public void setLive(boolean live) {
        this.live = live;
    }

    public void updateTime(Calendar calendar) {
        boolean is24Hour = DateFormat.is24HourFormat(getContext());
        // In the 12-hour form, 14:05 shows as "2:05", and am_pm shows the PM string.
        timeDisplay.setText(DateFormat.format(is24Hour ? "kk:mm" : "h:mm", calendar));
        amPm.setVisibility(is24Hour ? View.GONE : View.VISIBLE);
        // AM_PM is 0 or 1, which indexes the locale's AM and PM strings.
        amPm.setText(new DateFormatSymbols().getAmPmStrings()[calendar.get(Calendar.AM_PM)]);
    }

    public void setTypeface(Typeface typeface) {
        timeDisplay.setTypeface(typeface);
    }
}
