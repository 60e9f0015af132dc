/*
 * Shows the list of alarms from a cursor that is opened in onCreate and closed in onDestroy; a
 * CursorAdapter binds each row to a fixed DigitalClock, repeat days, a label and an on/off
 * indicator. Tapping the indicator flips the row's checkbox, writes the enabled state through
 * AlarmDatabaseHelper and recolors the row. Tapping a row opens SetAlarm with that alarm's id, and
 * the title bar's right action opens SetAlarm empty to create an alarm. Both back paths set a
 * result before finishing, and on Android 6.0 and later every resume asks for the write-settings
 * permission while it is missing.
 */
package com.nordaza.code.activity.alarm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.widget.DialogManager;
import com.nordaza.ktslib.R;

import java.util.Calendar;

public class DeskClockMainActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Name of the SharedPreferences file opened in onCreate.
	 */
	static final String PREFS_NAME = "AlarmClock";

	final static boolean DEBUG = false;
	private LayoutInflater inflater;
	private ListView alarmsList;
	private Cursor alarmsCursor;

	private SharedPreferences preferences;

	private String summary = "";
	public void setAlarmTitle(String title) {
		alarmTitle = title;
	}

	public void reload() {

	}

	/**
	 * This alarm list adapter
	 */
	private class AlarmListAdapter extends CursorAdapter {

		public AlarmListAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflated without attaching, because the list adds the row itself. The clock leaves
			// live mode once per inflated row; recycled rows only pass through bindView, which
			// feeds it a fixed time.
			View ret = inflater.inflate(R.layout.alarm_time, parent, false);

			DigitalClock digitalClock = (DigitalClock) ret
					.findViewById(R.id.digitalClock);
			digitalClock.setLive(false);
			return ret;
		}




		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}

		@Override
		public void bindView(final View view, Context context, Cursor cursor) {
			// The Alarm is rebuilt from the cursor's current row on every bind, so the listener
			// below captures this row's alarm and not one from a recycled view.
			final Alarm alarm = new Alarm(cursor);
			// Set the click listener for the onoff indicator
			final View indicator = view.findViewById(R.id.indicator);
			ImageView imgOnOff = (ImageView)indicator.findViewById(R.id.img_onoff);
			imgOnOff.setImageResource(alarm.enabled ? R.mipmap.ic_indicator_on : R.mipmap.ic_indicator_off);
			final CheckBox checkBox = (CheckBox)indicator.findViewById(R.id.clock_onoff);
			checkBox.setChecked(alarm.enabled);

			// The listener is replaced on each bind, which drops the one left by the recycled
			// view's previous alarm.
			indicator.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The checkbox holds the state: it is toggled first, and its new value drives
					// the database write, the icon and the text colors.
					checkBox.toggle();
					onAlarmToggled(checkBox.isChecked(), (ImageView)v.findViewById(R.id.img_onoff), alarm);
					if (checkBox.isChecked()) {
						updateItemTextColors(view, true);
					} else {
						updateItemTextColors(view, false);
					}
				}
			});

			DigitalClock digitalClock = (DigitalClock) view
					.findViewById(R.id.digitalClock);

			// Only the hour and minute are set, with the rest taken from now, which is all a time
			// display needs; an alarm at 7:05 shows 7:05 on any day.
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, alarm.hour);
			calendar.set(Calendar.MINUTE, alarm.minutes);
			digitalClock.updateTime(calendar);
			digitalClock.setTypeface(Typeface.DEFAULT);

			final TextView daysOfWeekView = (TextView) digitalClock
					.findViewById(R.id.daysOfWeek);

			final String daysOfWeekStr = alarm.daysOfWeek.toString(
					DeskClockMainActivity.this, false);
			// A null or empty day string hides the view with GONE, so it takes up no space.
			if (daysOfWeekStr != null && daysOfWeekStr.length() != 0) {
				daysOfWeekView.setText(daysOfWeekStr);
				daysOfWeekView.setVisibility(View.VISIBLE);
			} else {
				daysOfWeekView.setVisibility(View.GONE);
			}
			final TextView labelView = (TextView) view
					.findViewById(R.id.label);
			if (alarm.label != null
					&& alarm.label.length() != 0) {
				labelView.setText(alarm.label);
				labelView.setVisibility(View.VISIBLE);
			} else {
				labelView.setVisibility(View.GONE);
			}
			// Colors follow the checkbox, which was set from alarm.enabled above, so a recycled
			// row does not keep the previous alarm's colors.
			if (checkBox.isChecked()) {
				updateItemTextColors(view, true);
			} else {
				updateItemTextColors(view, false);
			}
		}


	}
	private String alarmTitle = "";

	/**
	 * Enabled rows use separate time and day colors, while disabled rows use one unselected color
	 * for all three views. The view must contain am_pm, timeDisplay and daysOfWeek.
	 */
	public void updateItemTextColors(View view, boolean onOff) {
		TextView amPmTextView = (TextView) view.findViewById(R.id.am_pm);
		TextView timeTextView = (TextView) view.findViewById(R.id.timeDisplay);
		TextView daysOfWeekTextView =  (TextView) view.findViewById(R.id.daysOfWeek);
		if (onOff) {
			amPmTextView.setTextColor(getResources().getColor(R.color.alarm_time_text));
			timeTextView.setTextColor(getResources().getColor(R.color.alarm_time_text));
			daysOfWeekTextView.setTextColor(getResources().getColor(R.color.alarm_daysOfWeek_text));
		} else {
			amPmTextView.setTextColor(getResources().getColor(R.color.alarm_unselected_text));
			timeTextView.setTextColor(getResources().getColor(R.color.alarm_unselected_text));
			daysOfWeekTextView.setTextColor(getResources().getColor(R.color.alarm_unselected_text));
		}
	}

	/**
	 * The new state is written at once; only enabling shows the confirmation toast from SetAlarm.
	 */
	private void onAlarmToggled(boolean checked, ImageView img, Alarm alarm){
		img.setImageResource(checked ? R.mipmap.ic_indicator_on : R.mipmap.ic_indicator_off);
		AlarmDatabaseHelper.enableAlarm(this, alarm.id, checked);
		if (checked) {
			SetAlarm.showAlarmSetToast(this, alarm.hour,
					alarm.minutes, alarm.daysOfWeek);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		// Mode 0 is MODE_PRIVATE.
		preferences = getSharedPreferences(PREFS_NAME, 0);
		// The adapter uses this cursor for the whole life of the activity; onDestroy closes it.
		alarmsCursor = AlarmDatabaseHelper.getAlarmsCursor(getContentResolver());
		setupList();
	}

	private void setupList() {
		setContentView(R.layout.alarm_clock);
		alarmsList = (ListView) findViewById(R.id.alarms_list);
		AlarmListAdapter adapter = new AlarmListAdapter(this, alarmsCursor);
		alarmsList.setAdapter(adapter);
		alarmsList.setVerticalScrollBarEnabled(true);
		alarmsList.setOnItemClickListener(this);
		alarmsList.setOnCreateContextMenuListener(this);
	}

	@Override
	protected void initTitleBar() {
		setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result code 123 with true matches the back-key path in onKeyDown, so both exits
				// report the same result.
				setBackResult(123, true);
				finish();
			}
		});

		setRightTextAndClick("添加", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openNewAlarm();
			}
		});

		setCenterText(getString(R.string.alarm_list_title));
	}

	private void openNewAlarm() {
		startActivity(new Intent(DeskClockMainActivity.this, SetAlarm.class));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		Intent intent = new Intent(this, SetAlarm.class);
		// CursorAdapter takes the row id from the cursor's _id column, and it is narrowed to int
		// for SetAlarm.
		intent.putExtra("alarm_id", (int) id);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The toast held by ToastHolder is cancelled so it does not outlive the screen, and the
		// cursor is released after it.
		ToastHolder.cancelToast();
		alarmsCursor.close();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a held back key is handled here; repeats fall through to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			setBackResult(123, true);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	public static interface Callback {
		void onAction();
	}

	@Override
	public void onResume() {
		super.onResume();
		// From API 23 on, write-settings access can only be granted on the system settings page,
		// so confirming sends the user there and cancelling closes the list. The check reruns on
		// every resume, so coming back without granting shows the dialog again.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.System.canWrite(this)) {
				DialogManager.getInstance().showDefaultDialog(this, "设置闹钟需要开启系统设置权限哦～", "", null, "确定", "取消",
						new DialogManager.OkCancelListener() {
							@Override
							public void clickOk(String content) {
								Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
										Uri.parse("package:" + getPackageName()));
								startActivity(intent);
							}

							@Override
							public void clickCancel() {
								finish();
							}
						});
			}

		}
	}


}
