/*
 * Edits one alarm through a single shared object. onCreate loads the alarm for the "alarm_id"
 * extra, or starts a fresh one when the extra is missing or no row comes back, and copies its
 * hour, minutes, seven day flags and label into the time picker, the day check boxes and the label
 * box. The title bar's save button runs saveAlarm, which copies the widgets back into that same
 * object, stores it as new or as an update depending on its id, toasts the time left and closes
 * the screen. The delete link removes the stored row and closes without saving.
 */
package com.nordaza.code.activity.alarm;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.nordaza.code.base.BaseActivity;
import com.nordaza.ktslib.R;

/**
 * Sets a new alarm, or the one whose id comes in the "alarm_id" extra: its time, the days it
 * repeats on and a label. Saving switches it on; an alarm that exists can also be deleted.
 */
public class SetAlarm extends BaseActivity {

    /**
     * Shared by onCreate, the delete listener and saveAlarm; it is never null once onCreate has
     * passed the check below.
     */
    private Alarm alarm = null;
    private TimePicker timePicker = null;
    private EditText labelEdit = null;
    private CheckBox[] dayBoxes = new CheckBox[7];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int id = getIntent().getIntExtra("alarm_id", -1);
        if (id != -1) {
            alarm = AlarmDatabaseHelper.getAlarm(this, id);
        }
        if (alarm == null) {
            alarm = new Alarm();
        }
        setContentView(R.layout.set_alarm);
        timePicker = (TimePicker) findViewById(R.id.alarm_time_picker);
        // The picker follows the device's 12 or 24 hour setting; the hour it returns is 0 to 23
        // either way.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(this));
        timePicker.setCurrentHour(alarm.hour);
        timePicker.setCurrentMinute(alarm.minutes);
        LinearLayout daysLayout = (LinearLayout) findViewById(R.id.alarm_repeat_layout);
        // Box i shows and stores day i of DaysOfWeek, and saveAlarm walks the same indexes, so box
        // order and day index must stay aligned.
        for (int i = 0; i < 7; i++) {
            dayBoxes[i] = new CheckBox(this);
            dayBoxes[i].setText(Alarm.DaysOfWeek.getDayName(i));
            dayBoxes[i].setChecked(alarm.daysOfWeek.isSet(i));
            daysLayout.addView(dayBoxes[i]);
        }
        labelEdit = (EditText) findViewById(R.id.alarm_label_edit);
        labelEdit.setText(alarm.label);
        View deleteView = findViewById(R.id.alarm_delete_tv);
        // An id of -1 marks an alarm not yet stored, so there is nothing to delete.
        deleteView.setVisibility(alarm.id == -1 ? View.GONE : View.VISIBLE);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmDatabaseHelper.deleteAlarm(SetAlarm.this, alarm.id);
                finish();
            }
        });
    }

    @Override
    protected void initTitleBar() {
        setLeftVisible(true);
        setCenterText("设置闹钟");
        setRightTextAndClick("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAlarm();
            }
        });
    }

    private void saveAlarm() {
        alarm.hour = timePicker.getCurrentHour();
        alarm.minutes = timePicker.getCurrentMinute();
        for (int i = 0; i < 7; i++) {
            alarm.daysOfWeek.set(i, dayBoxes[i].isChecked());
        }
        alarm.label = labelEdit.getText().toString();
        // The same -1 rule decides between adding a new row and updating the stored one.
        if (alarm.id == -1) {
            AlarmDatabaseHelper.addAlarm(this, alarm);
        } else {
            AlarmDatabaseHelper.setAlarm(this, alarm);
        }
        showAlarmSetToast(this, alarm.hour, alarm.minutes, alarm.daysOfWeek);
        finish();
    }

    /**
     * Toasts how long from now the alarm goes off, e.g. "闹钟将在 1天2小时3分钟后响起".
     */
    public static void showAlarmSetToast(Context context, int hour, int minute, Alarm.DaysOfWeek daysOfWeek) {
        long delta = AlarmDatabaseHelper.calculateAlarm(hour, minute, daysOfWeek).getTimeInMillis()
                - System.currentTimeMillis();
        // Example: a delta of 93,780,000 ms gives 1563 minutes, mod 60 = 3; 26 hours, mod 24 = 2;
        // and 1 day, so the text reads 1天2小时3分钟.
        long minutes = delta / (1000 * 60) % 60;
        long hours = delta / (1000 * 60 * 60) % 24;
        long days = delta / (1000 * 60 * 60 * 24);
        String text;
        // Less than a full minute away rounds every part down to zero, so this fixed text replaces
        // an empty count.
        if (days == 0 && hours == 0 && minutes == 0) {
            text = "闹钟将在 1分钟内响起";
        } else {
            // Zero parts are left out: exactly two hours away gives 闹钟将在 2小时后响起.
            text = "闹钟将在 " + (days > 0 ? days + "天" : "") + (hours > 0 ? hours + "小时" : "")
                    + (minutes > 0 ? minutes + "分钟" : "") + "后响起";
        }
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        ToastHolder.replaceToast(toast);
        toast.show();
    }
}
