package com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Any broadcast posts the alarm notification; the incoming intent is not read.
 */
public class AlarmNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmNotificationHelper alarmNotificationHelper =
                new AlarmNotificationHelper(context);
        alarmNotificationHelper.createNotification();
    }
}
