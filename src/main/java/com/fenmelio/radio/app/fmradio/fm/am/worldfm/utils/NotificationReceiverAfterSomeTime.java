/*
 * Runs as a WorkManager job that posts a reminder notification opening the home screen with the
 * "notificationCheck" extra set to "false". Each run also sets Constants.CheckState to 1, creates
 * the notification channel on Android 8 and later, and posts silently between midnight and 5 am
 * local time.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.HomeActivity;

import java.util.Calendar;

public class NotificationReceiverAfterSomeTime extends Worker {

    private final Context context;


    /**
     * Shared with the other notification worker, so a new post replaces whichever of their
     * notifications is showing; it also serves as the PendingIntent request code.
     */
    private static final int NOTIFICATION_ID = 3;


    public NotificationReceiverAfterSomeTime(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @Override
    public Result doWork() {

        showNotification();


        // Success is returned unconditionally after posting, so WorkManager never retries this
        // job.
        return Result.success();
    }

    private void showNotification(){

        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("notificationCheck", "false");
        // NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TASK
        // replaces any existing task with a fresh home screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_IMMUTABLE);

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.fenmelio.radio.app.fmradio.fm.am.worldfm.CHANNEL_ID_NEW")
                .setSmallIcon(R.drawable.ic_stat_ic_app_icon)
                .setContentTitle(context.getString(R.string.station_after_24_hour_title))
                .setContentText(context.getString(R.string.station_after_24_hour_message))
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true);

        // The shared static flag is set on every run, before the notification is posted.
        Constants.CheckState = 1;

        final Calendar c = Calendar.getInstance();
        int timeOfDay = c.get(Calendar.HOUR_OF_DAY);

        // Hours 0 to 4 give a silent notification, so hour 3 posts without sound while hour 5 or
        // later uses the channel's sound.
        if(timeOfDay >= 0 && timeOfDay < 5){
            //early morning: stay silent
            builder.setSound(null);
            builder.setSilent(true);
        }


        // The channel must exist before notify on Android 8 and later for the notification to
        // appear; there its high importance governs behavior over the builder's default priority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("com.fenmelio.radio.app.fmradio.fm.am.worldfm.CHANNEL_ID_NEW", "NotificationCNNew", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);

        }

        notificationManager.notify(NOTIFICATION_ID, builder.build());

    }

}
