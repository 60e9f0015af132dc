/*
 * Ringtone preference that keeps the chosen alarm sound URI in memory and mirrors it into the
 * summary line. The picker's save callback goes through setAlarmUri, which shows the sound's title
 * or a silent label. The restore callback gives the picker the stored URI, swapping the system
 * default alias for the concrete default alarm sound.
 */
package com.nordaza.code.activity.alarm;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.RingtonePreference;
import android.util.AttributeSet;

import com.nordaza.ktslib.R;

public class AlarmPreference extends RingtonePreference {
    private Uri alarmUri;

    public AlarmPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onSaveRingtone(Uri ringtoneUri) {
        setAlarmUri(ringtoneUri);
    }

    @Override
    protected Uri onRestoreRingtone() {
        // A default-alias URI becomes the actual default alarm URI, so the picker can mark the
        // real sound; any other stored value is returned unchanged.
        return RingtoneManager.isDefault(alarmUri)
                ? RingtoneManager.getActualDefaultRingtoneUri(getContext(), RingtoneManager.TYPE_ALARM)
                : alarmUri;
    }

    /**
     * Set the alarm URI shown in the summary
     * 
     * @param uri
     *            can be null for silent
     */
    public void setAlarmUri(Uri uri) {
        alarmUri = uri;

        // Null means silent; if no Ringtone can be resolved for a non-null URI, the previous
        // summary stays in place.
        if (uri != null) {
            Ringtone ringtone = RingtoneManager.getRingtone(getContext(), uri);
            if (ringtone != null) {
                String name = ringtone.getTitle(getContext());
                setSummary(name);
            }
        } else {
            setSummary(R.string.silent_alarm_summary);
        }
    }

    /**
     * Returns the alarm URI selected
     */
    public Uri getAlarmUri() {
        return alarmUri;
    }

}
