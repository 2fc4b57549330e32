/*
 * When the app has no foreground process, reads recent searches, favourites and recent stations
 * from DataSource. If any of them has entries it schedules a delayed suggestion job; otherwise it
 * posts a notification at once that opens HomeActivity. Either way it also enqueues a reminder job
 * for an hour later, and it reports success on every run. Both follow-up jobs wait for an
 * unmetered network.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.HomeActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.database.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A new instance runs each time, so suggestionScheduled starts as "0" on every run until
 * scheduleSuggestionWork sets it to "1".
 */
public class AppKillBroadcastReceiver extends Worker {

    private final Context context;
    /**
     * Fixed id, so each new notification from this worker replaces the previous one if it is still
     * shown.
     */
    private static final int NOTIFICATION_ID = 1;
    String suggestionScheduled = "0";
    public AppKillBroadcastReceiver(
            @NonNull Context appContext,
            @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
        context = appContext;
    }

    @NonNull
    @Override
    public Result doWork() {

        // Compared with process names in isAppRunning, so it must match the app's main process
        // name exactly.
        String packageName = "com.fenmelio.radio.app.fmradio.fm.am.worldfm";
        if (!isAppRunning(context, packageName)) {
            DataSource dataSource = new DataSource(context);
            dataSource.open();

            List recentSearches = new ArrayList(dataSource.getRecentSearches());
            List favoriteList = new ArrayList(dataSource.getFavoriteList());
            List recentStationsList = new ArrayList(dataSource.getRecentStationsList());
            dataSource.close();

            // One non-empty list is enough for the suggestion path; only a user with no searches,
            // favourites or recent stations gets the immediate notification.
            if (recentStationsList.size() > 0 || favoriteList.size() > 0 || recentSearches.size() > 0){

                if (suggestionScheduled.equals("0")) {
                    scheduleSuggestionWork();
                }
            }else {
                nearMeStationNotification();
            }

            // Runs on both paths, so each run that finds the app out of the foreground queues one
            // more reminder job.
            scheduleReminderWork();


        }

        // Success is returned even when the app was in the foreground and nothing was done, so
        // WorkManager does not retry.
        return Result.success();
    }




    /**
     * Posts on a fixed channel id; on API 26 and above the channel is created before notify, and
     * creating an existing channel again keeps the importance it was first given.
     */
    private void nearMeStationNotification() {

        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("notificationCheck","true");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |  Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "com.fenmelio.radio.app.fmradio.fm.am.worldfm.CHANNEL_ID")
                        .setSmallIcon(R.drawable.ic_stat_ic_app_icon)
                        .setContentTitle(context.getString(R.string.got_no_suggestion_title))
                        .setContentText(context.getString(R.string.got_no_suggestion_message))
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setAutoCancel(true);

        // Sets this shared flag in Constants each time this notification is built.
        Constants.CheckState=1;

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // From 00:00 to 04:59 local time the notification is posted silently; from hour 5 on it
        // uses the channel's default sound.
        if (hour >= 0 && hour < 5) { // Late-night hours are between 12 AM and 5 AM
            // Muted notification settings
            mBuilder.setSound(null);
            mBuilder.setSilent(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create a NotificationChannel
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("com.fenmelio.radio.app.fmradio.fm.am.worldfm.CHANNEL_ID", "NotificationCN", importance);
            mNotificationManager.createNotificationChannel(mChannel);

        }
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

    }
    /**
     * Enqueues NotificationReceiverAfterTwentyMinute to start no sooner than 15 minutes from now
     * and only on an unmetered network, then marks this instance as having scheduled it.
     */
    public void scheduleSuggestionWork() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.UNMETERED) // Unmetered network required
                .build();

        OneTimeWorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(NotificationReceiverAfterTwentyMinute.class)
                .setInitialDelay(15, TimeUnit.MINUTES) // Set initial delay to 15 minutes
                .setConstraints(constraints)
                .build();

        WorkManager.getInstance(context).enqueue(myWorkRequest);
        suggestionScheduled="1";
    }

    /**
     * Same constraint as scheduleSuggestionWork, with NotificationReceiverAfterSomeTime after at
     * least 60 minutes; nothing records that it was scheduled.
     */
    public void scheduleReminderWork() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.UNMETERED) // Unmetered network required
                .build();

        OneTimeWorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(NotificationReceiverAfterSomeTime.class)
                .setInitialDelay(60, TimeUnit.MINUTES) // Set initial delay to 60 minutes
                .setConstraints(constraints)
                .build();

        WorkManager.getInstance(context).enqueue(myWorkRequest);
    }

    /**
     * True only if a listed process has this exact name and foreground importance; a process that
     * exists but is in the background, or a null process list, gives false.
     */
    public boolean isAppRunning(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        if (procInfos != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                        processInfo.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
