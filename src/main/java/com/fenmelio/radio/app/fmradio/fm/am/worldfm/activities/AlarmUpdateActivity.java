package com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities;

import android.os.Bundle;
import android.widget.TimePicker;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.database.DataSource;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.alarmData.AlarmModel;

import java.util.Date;

/**
 * Edits an existing alarm: the alarm screen pre-filled from the AlarmModel passed as
 * KEY_ALARM_DATA. Saving keeps the alarm id, so re-arming under the same request code replaces the
 * pending alarm, and the row with that id is updated. The caller gets RESULT_OK and reloads.
 */
public class AlarmUpdateActivity extends AlarmActivity {

    private AlarmModel mAlarm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAlarm = (AlarmModel) getIntent().getSerializableExtra(KEY_ALARM_DATA);
        // The alarm's own day is kept, so onTimeChanged moves only the hour and minute.
        mIsCalendarDateSelected = true;
        mCurrentDate = new Date(mAlarm.getAlarmTime());
        // Read before the picker is set: each picker change calls onTimeChanged, which rewrites
        // mCurrentDate's hour and minute.
        int hours = mCurrentDate.getHours();
        int minutes = mCurrentDate.getMinutes();
        TimePicker timePicker = findViewById(R.id.time_picker);
        timePicker.setHour(hours);
        timePicker.setMinute(minutes);
        // The picker reports no change when it already shows this time, so the date label and the
        // selected time are set here as well.
        onTimeChanged(timePicker, hours, minutes);
    }

    @Override
    protected AlarmModel getAlarmModel() {
        // Same station, id, repeat days and program name; only the time changes, and an edited
        // alarm is armed again, so it is active.
        mAlarm.setAlarmTime(mCurrentDate.getTime());
        mAlarm.setActive(true);
        return mAlarm;
    }

    @Override
    protected void saveAlarm(AlarmModel alarm) {
        // AlarmHelper.setAlarm has already replaced the old alarm: its PendingIntent has the same
        // request code (the alarm id) and target. A stopAlarm call after it would cancel the new
        // alarm on the setAlarmClock path.
        DataSource dataSource = new DataSource(getApplicationContext());
        dataSource.open();
        dataSource.updateAlarm(alarm, String.valueOf(alarm.getAlarmId()));
        dataSource.close();
        setResult(RESULT_OK);
        finish();
    }
}
