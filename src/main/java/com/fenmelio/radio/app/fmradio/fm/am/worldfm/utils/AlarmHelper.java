/*
 * Arms, cancels and re-arms station alarms with AlarmManager, keeping alarm state in DataSource.
 * setAlarm turns an AlarmModel into its next trigger time through getNextAlarmTime and arms it:
 * above API 28 as an exact wake-up broadcast, otherwise as an alarm-clock entry that opens
 * PlayerActivity. stopAlarm, removeAlarm and removePreviousAlarm rebuild a PendingIntent with the
 * same target and request code and pass it to cancel, and the last two then delete the stored
 * alarm. resetNextAlarm re-arms a repeating alarm or deactivates a one-time one, and
 * resetAlarmAfterBoot re-arms every active alarm read from the database.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.PlayerActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.database.DataSource;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.alarmData.AlarmModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmHelper {
    /**
     * Intent extra keys used by the intents built here and read back by AlarmNotificationHelper:
     * KEY_ALARM carries the station id and KEY_ALARM_ID the alarm id.
     */
    public static final String KEY_ALARM = "radio_alarm_key";
    public static final String KEY_ALARM_ID = "radio_alarm_id";
    private static final int REQ_CODE_ALARM = 101918;
    private Context context;
    private DataSource dataSource;
    private List<AlarmModel> mAlarmList;
    private AlarmManager alarmManager;


    public AlarmHelper(Context context) {
        this.context = context;
        dataSource = new DataSource(context);
        mAlarmList = new ArrayList<>();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }


    /**
     * Returns false after a toast when the model is null or no trigger time comes back; otherwise
     * arms the alarm and returns true.
     */
    public boolean setAlarm(AlarmModel alarmData) {

        if (alarmData == null) {
            //alarm model is null.
            Toast.makeText(context, context.getString(R.string.alarm_data_error), Toast.LENGTH_SHORT).show();
            return false;
        }

        // get the next date for the alarm
        long nextAlarmDate = getNextAlarmTime(alarmData);
        // 0 is the failure value from getNextAlarmTime, and a one-time alarm whose stored time is
        // 0 also lands here.
        if (nextAlarmDate == 0) {
            Toast.makeText(context, context.getString(R.string.alarm_data_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {

                PreferenceHelper.getInstance().setAlarmId(String.valueOf(alarmData.getAlarmId()));
                PreferenceHelper.getInstance().setStationIdAlarm(alarmData.getAlarmStationId());

                PendingIntent pendingIntent = alarmBroadcast(alarmData);
                // Wall-clock time that wakes the device.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextAlarmDate, pendingIntent);
        } else
        {
            Intent intent = new Intent(context, PlayerActivity.class);
            intent.putExtra(KEY_ALARM, alarmData.getAlarmStationId());
            intent.putExtra(KEY_ALARM_ID, alarmData.getAlarmId());
            // The request code is the alarm id, so each alarm has its own PendingIntent and
            // FLAG_UPDATE_CURRENT only refreshes that alarm's extras; the same intent also serves
            // as the alarm clock's show intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, alarmData.getAlarmId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(nextAlarmDate, pendingIntent), pendingIntent);
        }
        return true;
    }

    /**
     * The broadcast to AlarmNotificationReceiver that setAlarm arms above API 28. Using the alarm
     * id as the request code gives each alarm its own PendingIntent, so setting one alarm does not
     * replace another. It carries the alarm and station ids, which AlarmNotificationHelper passes
     * on to the player.
     */
    private PendingIntent alarmBroadcast(AlarmModel alarmData) {
        Intent intent = new Intent(context, AlarmNotificationReceiver.class);
        intent.putExtra(KEY_ALARM, alarmData.getAlarmStationId());
        intent.putExtra(KEY_ALARM_ID, alarmData.getAlarmId());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return PendingIntent.getBroadcast(context, alarmData.getAlarmId(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return PendingIntent.getBroadcast(context, alarmData.getAlarmId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Cancels the armed alarm without touching the database; returns false with a toast for a null
     * model and true otherwise, whether or not an alarm was armed.
     */
    public boolean stopAlarm(AlarmModel alarmData) {

        if (alarmData == null) {
            Toast.makeText(context, context.getString(R.string.alarm_data_error), Toast.LENGTH_SHORT).show();
            return false;
        }

        // These extras differ from the ones setAlarm puts, but PendingIntent matching ignores
        // extras and compares target, action, data and request code, so below API 29 this still
        // finds the alarm-clock entry setAlarm armed.
        Intent myIntent = new Intent(context, PlayerActivity.class);
        myIntent.putExtra(Constants.PLAYED_FROM_SHORTCUT, alarmData.getAlarmStationId());
        myIntent.putExtra(KEY_ALARM_ID, alarmData.getAlarmId());
        //stop the alarm
        PendingIntent pendingIntent = null;

        // Above API 28 setAlarm arms a broadcast to AlarmNotificationReceiver, so that is the one
        // cancelled there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            pendingIntent = alarmBroadcast(alarmData);
        } else {
            pendingIntent = PendingIntent.getActivity(context, alarmData.getAlarmId(), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        alarmManager.cancel(pendingIntent);

        return true;
    }

    /**
     * A repeating alarm is armed again from the current time, landing on its next listed day; a
     * one-time alarm is cancelled, marked inactive and written back under its id. A null model
     * does nothing.
     */
    public void resetNextAlarm(AlarmModel alarmData) {
        if (alarmData == null) {
            return;
        }
        if (alarmData.isRepeat()) {
            //set next alarm since alarm is in repeat mode
            setAlarm(alarmData);
        } else {
            // stopAlarm returns true for any non-null model, so the database update always runs
            // here.
            boolean isAlarmUpdated = stopAlarm(alarmData);
            if (isAlarmUpdated) {
                alarmData.setActive(false);
                dataSource.open();
                dataSource.updateAlarm(alarmData, String.valueOf(alarmData.getAlarmId()));
                dataSource.close();
            }

        }
    }

    /**
     * Reads every stored alarm and re-arms each active one with a trigger time worked out from
     * now; inactive alarms stay unarmed.
     */
    public void resetAlarmAfterBoot() {
        if (dataSource == null) {
            dataSource = new DataSource(context);
        }
        dataSource.open();
        mAlarmList = dataSource.getAlarmsList();
        dataSource.close();

        if (mAlarmList != null && mAlarmList.size() > 0) {
            for (int index = 0; index < mAlarmList.size(); ++index) {
                AlarmModel alarm = mAlarmList.get(index);
                if (alarm.isActive()) {
                    setAlarm(alarm);
                }
            }
        }
    }

    /**
     * Cancels the alarm, then deletes it from the database; a null model does nothing, and an
     * exception at any step is caught and ignored, so the steps after it do not run.
     */
    public void removeAlarm(AlarmModel alarmData) {
        if (alarmData == null) {
            return;
        }
        try
        {
            Intent myIntent = new Intent(context, PlayerActivity.class);
            myIntent.putExtra(Constants.PLAYED_FROM_SHORTCUT, alarmData.getAlarmStationId());

            PendingIntent pendingIntent = null;

            // Above API 28 setAlarm arms a broadcast to AlarmNotificationReceiver, so that is the one
            // cancelled there.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                pendingIntent = alarmBroadcast(alarmData);
            } else {
                pendingIntent = PendingIntent.getActivity(context, alarmData.getAlarmId(), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            alarmManager.cancel(pendingIntent);
            dataSource.open();
            dataSource.deleteAlarm(alarmData);
            dataSource.close();
        } catch (Exception e){}
    }

    /**
     * Works out the next trigger time in epoch milliseconds. DAY_OF_WEEK runs from 1 for Sunday to
     * 7 for Saturday, and daysOfWeek is a comma-separated list of those numbers. A repeating alarm
     * keeps the hour and minute of its stored time and moves today's date to the next listed day;
     * a one-time alarm returns its stored time as it is.
     */
    private long getNextAlarmTime(AlarmModel alarmData) {
        Calendar calToday = Calendar.getInstance();
        calToday.setTimeInMillis(System.currentTimeMillis());
        int dayNoToday = calToday.get(Calendar.DAY_OF_WEEK);

        //we are setting seconds value to 0 this will avoid conflicts.
        calToday.set(Calendar.SECOND, 0);

        Calendar calAlarm = Calendar.getInstance();

        // Get the time as Date object from alarmData
        try {
            calAlarm.setTime(new Date(alarmData.getAlarmTime()));
        } catch (Exception ex) {
            return 0;
        }

        String[] daysList = alarmData.getDaysOfWeek().split(",");
        boolean isDayOfWeekSetted = false;
        if (alarmData.isRepeat() & daysList != null) {
            //this logic is after alarm received and set as next alarm according to repeat days.
            for (int i = 0; i < daysList.length; i++) {
                // Takes the first listed day later than today, so the result is the nearest day
                // only when the list is in ascending order. Example: Wednesday (4) at 10:30 with
                // days "2,6" and an 08:00 alarm skips 2, then adds 6 - 4 = 2 days and returns
                // Friday 08:00.
                if (dayNoToday < Integer.parseInt(daysList[i])) {
                    calToday.add(Calendar.DAY_OF_WEEK, Integer.parseInt(daysList[i]) - dayNoToday);
                    calToday.set(Calendar.HOUR_OF_DAY, calAlarm.get(Calendar.HOUR_OF_DAY));
                    calToday.set(Calendar.MINUTE, calAlarm.get(Calendar.MINUTE));
                    isDayOfWeekSetted = true;
                    break;
                } else if (dayNoToday == Integer.parseInt(daysList[i])) {
                    // Today is listed: the alarm stays today if its hour is later than now, or the
                    // same hour with a later minute; at the current minute or earlier the loop
                    // moves on.
                    if (calToday.get(Calendar.HOUR_OF_DAY) < calAlarm.get(Calendar.HOUR_OF_DAY)) {
                        calToday.set(Calendar.HOUR_OF_DAY, calAlarm.get(Calendar.HOUR_OF_DAY));
                        calToday.set(Calendar.MINUTE, calAlarm.get(Calendar.MINUTE));
                        isDayOfWeekSetted = true;
                        break;
                    } else if (calToday.get(Calendar.HOUR_OF_DAY) == calAlarm.get(Calendar.HOUR_OF_DAY)) {
                        if (calToday.get(Calendar.MINUTE) < calAlarm.get(Calendar.MINUTE)) {
                            calToday.set(Calendar.HOUR_OF_DAY, calAlarm.get(Calendar.HOUR_OF_DAY));
                            calToday.set(Calendar.MINUTE, calAlarm.get(Calendar.MINUTE));
                            isDayOfWeekSetted = true;
                            break;
                        }
                    } else {
                        //this is the last loop run
                        if (i == daysList.length - 1) {
                            // Example: Saturday (7) at 21:00 with days "2,7" and an 08:00 alarm
                            // adds 7 - 7 + 2 = 2 days, giving Monday 08:00.
                            calToday.add(Calendar.DAY_OF_WEEK, 7 - dayNoToday + Integer.parseInt(daysList[0])); //the next possible date is the first listed day next week.
                            calToday.set(Calendar.HOUR_OF_DAY, calAlarm.get(Calendar.HOUR_OF_DAY));
                            calToday.set(Calendar.MINUTE, calAlarm.get(Calendar.MINUTE));
                            isDayOfWeekSetted = true;
                            break;
                        }
                    }
                }
            }

            // Reached when no later day is listed and today did not qualify, including a same-hour
            // alarm whose minute has passed. Example: Saturday (7) with days "2,6" adds 7 - 7 + 2
            // = 2 days, giving Monday.
            if (!isDayOfWeekSetted) {
                calToday.add(Calendar.DAY_OF_WEEK, 7 - dayNoToday + Integer.parseInt(daysList[0])); //we need to add no. of days from today to next closest alarm day.
                calToday.set(Calendar.HOUR_OF_DAY, calAlarm.get(Calendar.HOUR_OF_DAY));
                calToday.set(Calendar.MINUTE, calAlarm.get(Calendar.MINUTE));

            }
            return calToday.getTimeInMillis();

        } else {
            // this will be fired on first time alarm is set, one time alarm.
            calToday.setTimeInMillis(alarmData.getAlarmTime());
            // The earlier zeroing of seconds does not apply here, because setTimeInMillis replaces
            // the whole value with the stored time.
            return calToday.getTimeInMillis();
        }
    }


    private Calendar getTimeAsCalender(AlarmModel alarmData) {
        try {
            Calendar calAlarm = Calendar.getInstance();
            calAlarm.setTimeInMillis(alarmData.getAlarmTime());
            return calAlarm;
        } catch (Exception ex) {
            return null;
        }

    }


    /**
     * Cancels the PendingIntent setAlarm armed for this alarm, then returns what the no-argument
     * DataSource.deleteAlarm() reports; a null model or any exception gives false.
     */
    public boolean removePreviousAlarm(AlarmModel alarmData) {
        try {
            boolean isRemoved = false;
            if (alarmData == null) {
                return isRemoved;
            }
            Intent myIntent = new Intent(context, PlayerActivity.class);
            myIntent.putExtra(Constants.PLAYED_FROM_SHORTCUT, alarmData.getAlarmStationId());
            // The same PendingIntent that setAlarm armed for this alarm.
            PendingIntent pendingIntent = Build.VERSION.SDK_INT > Build.VERSION_CODES.P ? alarmBroadcast(alarmData)
                    : PendingIntent.getActivity(context, alarmData.getAlarmId(), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
            dataSource.open();
            isRemoved = dataSource.deleteAlarm();
            if (!isRemoved) {
                dataSource.close();
            }
            return isRemoved;

        } catch (Exception ex) {
            return false;
        }
    }
}
