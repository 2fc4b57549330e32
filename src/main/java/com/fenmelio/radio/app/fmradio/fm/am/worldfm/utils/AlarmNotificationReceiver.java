package com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Any broadcast posts the alarm notification for the alarm and station ids it carries.
 */
public class AlarmNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmNotificationHelper alarmNotificationHelper =
                new AlarmNotificationHelper(context);
        alarmNotificationHelper.createNotification(intent);
    }
}
