package com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.PlayerActivity;

public class AlarmNotificationHelper
{
    private static final String NOTIFICATION_CHANNEL_ID = "10111";
    private Context mContext;
    private static final int NOTIFICATION_ID = 10112;

    AlarmNotificationHelper(Context context) {
        mContext = context;
    }

    public void createNotification(Intent alarm)
    {
        Intent resultIntent = new Intent(mContext, PlayerActivity.class);
        // Ids come from the broadcast of the alarm that fired. The alarm id goes in as an int, as
        // PlayerActivity reads it.
        resultIntent.putExtra(AlarmHelper.KEY_ALARM_ID, alarm.getIntExtra(AlarmHelper.KEY_ALARM_ID, 0));
        resultIntent.putExtra(AlarmHelper.KEY_ALARM, alarm.getStringExtra(AlarmHelper.KEY_ALARM));
        // NEW_TASK is needed because the activity is launched from outside any activity.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent resultPendingIntent = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // With a fixed request code, every alarm notification shares one PendingIntent slot,
            // so FLAG_UPDATE_CURRENT gives it this alarm's extras.
            resultPendingIntent = PendingIntent.getActivity(mContext, 0x62, resultIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            resultPendingIntent = PendingIntent.getActivity(mContext, 0x62, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // create a notification
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext,NOTIFICATION_CHANNEL_ID);
        mBuilder.setSmallIcon(R.drawable.ic_stat_ic_app_icon);
        mBuilder.setContentTitle(mContext.getResources().getString(R.string.alarm_notification_title)).setContentText(mContext.getResources().getString(R.string.alarm_notification_description)).setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND).setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        //Notification Icon
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(),R.mipmap.ic_launcher));

        //Notification channel for android version Oreo and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            //notification channel.
            NotificationChannel androidChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,"RADIO_ALARM_NOTIFICATION",
                    NotificationManager.IMPORTANCE_HIGH);
            androidChannel.enableLights(true);
            androidChannel.setLightColor(Color.RED);

            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            mNotificationManager.createNotificationChannel(androidChannel);
        }

        // NOTIFICATION_ID allows you to update the notification later on.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
