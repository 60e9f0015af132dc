/*
 * Tests listening reminders: an alarm set from the player's clock button, a repeating alarm, and
 * an alert delivered late. ListeningUser prepares the signed-in listener before each test and
 * finishes the host after it. The set-up keeps Robolectric shadows of the alarm and notification
 * services, so tests can read the next scheduled alarm, fire it at once and count posted
 * notifications. Alarms are added through the list's add screen, whose time picker is set from a
 * Calendar, and saved by tapping a text. host.current is set back to the list screen before
 * idling, so later text checks read that screen.
 */
package com.nordaza.code.activity.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.nordaza.code.AppHost;
import com.nordaza.code.activity.music.DetailActivity;
import com.nordaza.code.activity.music.ListeningUser;
import com.nordaza.ktslib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J34: alarm reminders to listen, set from the player; when the next alert goes, repeats, stale alarms. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private AppHost host;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void signIn() {
        ListeningUser.prepare();
        host = new AppHost();
        Context app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void close() {
        ListeningUser.finish(host);
    }

    @Test
    public void j34_anAlarmSetFromThePlayerRingsAndOpensThePlayer() {
        ListeningUser.storeBooks(host);
        Activity player = ListeningUser.openPlayer(host);
        ListeningUser.click(player, R.id.music_alarmclock_iv);
        Activity clock = host.follow(2000);
        assertEquals(DeskClockMainActivity.class, clock.getClass());

        // A whole minute an hour ahead, so the scheduled trigger time can be compared to it
        // exactly.
        Calendar inAnHour = inAnHour();
        SetAlarm set = (SetAlarm) addAlarm(clock, inAnHour);
        clickText(set, "保存");
        assertTrue(set.isFinishing());
        // The alarm is less than 60 minutes off because seconds have already passed in the current
        // minute. At 10:20:30 an alarm at 11:20 is 59.5 minutes away and reads 59; it reads 58 if
        // a minute boundary passes during the test.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("闹钟将在 5[89]分钟后响起"));
        host.current = clock;
        host.idle();
        // The list shows the time in h:mm for the default locale.
        assertTrue(host.texts().contains(new SimpleDateFormat("h:mm").format(inAnHour.getTime())));

        ShadowAlarmManager.ScheduledAlarm alert = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alert.type);
        assertEquals(inAnHour.getTimeInMillis(), alert.triggerAtTime);
        // fireAlarm delivers the alert now instead of at its time.
        alarms.fireAlarm(alert);
        host.idle();

        Notification reminder = notifications.getAllNotifications().get(0);
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        // The one-shot alarm is off now: its switch is off and no alert is left.
        assertFalse(((CheckBox) clock.findViewById(R.id.clock_onoff)).isChecked());
        assertNull(alarms.peekNextScheduledAlarm());

        // The reminder opens the player, which plays at once.
        Activity reminded = host.start(open);
        // Advances the main looper three seconds, so playback that started at once shows 00:03.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("Unit 1 Hello", ListeningUser.text(reminded, R.id.music_title_tv));
        assertEquals("00:03", ListeningUser.text(reminded, R.id.music_current_time));
    }

    @Test
    public void aRepeatingAlarmGoesOffOnItsNextDayAndStaysOnUntilSwitchedOff() {
        Activity clock = host.start(new Intent(RuntimeEnvironment.getApplication(), DeskClockMainActivity.class));
        Calendar day = inAnHour();
        // Two days ahead, with that weekday then picked as the repeat day, so the next alert falls
        // exactly on that day.
        day.add(Calendar.DAY_OF_YEAR, 2);
        Activity set = addAlarm(clock, day);
        // EEE in the default locale gives the weekday label the set screen shows.
        clickText(set, new SimpleDateFormat("EEE").format(day.getTime()));
        clickText(set, "保存");
        host.current = clock;
        host.idle();
        ShadowAlarmManager.ScheduledAlarm alert = alarms.peekNextScheduledAlarm();
        assertEquals(day.getTimeInMillis(), alert.triggerAtTime);

        alarms.fireAlarm(alert);
        host.idle();
        // After firing, the repeating alarm leaves one notification, stays switched on, and an
        // alert at the same time is still scheduled.
        assertEquals(1, notifications.size());
        assertTrue(((CheckBox) clock.findViewById(R.id.clock_onoff)).isChecked());
        assertEquals(day.getTimeInMillis(), alarms.peekNextScheduledAlarm().triggerAtTime);

        // The indicator switches the alarm off, after which no alert is scheduled.
        clock.findViewById(R.id.indicator).performClick();
        host.idle();
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void anAlarmDeliveredMoreThanHalfAnHourLatePostsNothing() {
        Context app = RuntimeEnvironment.getApplication();
        Alarm alarm = new Alarm();
        // Saving the alarm first gives it an id, which the check at the end uses to read it back.
        AlarmDatabaseHelper.addAlarm(app, alarm);
        // The alert as the system hands it over 31 minutes after its time.
        alarm.time = System.currentTimeMillis() - 31 * 60 * 1000;
        Parcel parcel = Parcel.obtain();
        // The alarm travels as raw parcel bytes under "intent.extra.alarm_raw".
        alarm.writeToParcel(parcel, 0);
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("intent.extra.alarm_raw", parcel.marshall()));
        host.idle();
        assertEquals(0, notifications.size());
        // Besides posting nothing, the late alarm is switched off in the database.
        assertFalse(AlarmDatabaseHelper.getAlarm(app, alarm.id).enabled);
    }

    /** The next whole minute an hour from now. */
    private static Calendar inAnHour() {
        Calendar time = Calendar.getInstance();
        // Adding to HOUR_OF_DAY carries into the next day after 23:00; clearing seconds and
        // milliseconds lands on a whole minute.
        time.add(Calendar.HOUR_OF_DAY, 1);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }

    /** Taps "添加" on the alarm list and sets the time on the new alarm's screen. */
    private Activity addAlarm(Activity clock, Calendar time) {
        clickText(clock, "添加");
        Activity set = host.follow(2000);
        TimePicker picker = (TimePicker) set.findViewById(R.id.alarm_time_picker);
        // setHour takes the 0-23 hour read from HOUR_OF_DAY.
        picker.setHour(time.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(time.get(Calendar.MINUTE));
        return set;
    }

    private static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText matches views whose text contains the string, ignoring case, and the
        // first match is clicked. With no match, get(0) throws IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
