/*
 * Runs as a WorkManager job that posts one suggestion notification built from local data, but only
 * when no foreground process carries the app's package name. It reads recent searches, favorites
 * and recent stations through DataSource and picks one entry in a fixed order of preference. It
 * then saves that entry's ID through CommonHelper and posts a notification that opens
 * NotificationStationActivity with that ID. After a background run it cancels its own work
 * request, whether or not anything was posted. A second builder posts a fixed nearby-station
 * prompt that opens the home screen instead.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.HomeActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.NotificationStationActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.database.DataSource;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.searchData.TrendingSearchData;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NotificationReceiverAfterTwentyMinute extends Worker {

    private final Context context;


    /**
     * Same ID as the other notification worker, so each post replaces any notification either one
     * showed.
     */
    private static final int NOTIFICATION_ID = 3;


    public NotificationReceiverAfterTwentyMinute(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @Override
    public Result doWork() {

        // Checked first so the database is opened only when the user is not in the app.
        boolean isAppRunning = isAppRunning(context,"com.fenmelio.radio.app.fmradio.fm.am.worldfm");

        if(!isAppRunning) {
            DataSource dataSource = new DataSource(context);
            // The lists are copied into new ArrayLists before close(), so the choice below works
            // on these copies after the source is closed.
            dataSource.open();
            List<TrendingSearchData> recentSearch = new ArrayList<>(dataSource.getRecentSearches());
            List<Datum> currentFavoriteList = new ArrayList<>(dataSource.getFavoriteList());
            List<Datum> recentStationsList = new ArrayList<>(dataSource.getRecentStationsList());
            dataSource.close();

            // Preference order is the first recent station, then the last favorite, then the last
            // search term, which serves as both ID and title; when all three are empty nothing is
            // posted.
            if(recentStationsList.size() > 0){
                showNotification(recentStationsList.get(0).getStId() ,recentStationsList.get(0).getName());
            }else if(currentFavoriteList.size()>0){
                showNotification(currentFavoriteList.get(currentFavoriteList.size()-1).getStId(),currentFavoriteList.get(currentFavoriteList.size()-1).getName());
            }else if(recentSearch.size()>0){
                showNotification(recentSearch.get(recentSearch.size()-1).getSearchTerm(),recentSearch.get(recentSearch.size()-1).getSearchTerm());
            }


            // Cancelling by this worker's own ID stops further runs of its request once the app
            // has been found in the background; while the app is in the foreground the request is
            // left alone.
            WorkManager.getInstance(context).cancelWorkById(this.getId());
        }

        // Success is returned on every path, including the foreground case, so WorkManager never
        // treats a run as failed.
        return Result.success();
    }

    private void showNotification(String stationId,String name){

        // The ID is saved before the notification is built, so it is stored even if the user never
        // taps it.
        CommonHelper.saveStationID(context,stationId);
        Intent intent = new Intent(context, NotificationStationActivity.class);
        // The extra named stationName carries the station ID, or the search term in the search
        // case, not the display name.
        intent.putExtra("stationName", stationId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent;
        // Request code 0 is reused for every call. FLAG_UPDATE_CURRENT gives a matching
        // PendingIntent that still exists this call's "stationName" extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // FLAG_IMMUTABLE is added only from Android 11 on; below that it is left off.
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent,  PendingIntent.FLAG_UPDATE_CURRENT);
        }

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.fenmelio.radio.app.fmradio.fm.am.worldfm.CHANNEL_ID")
                .setSmallIcon(R.drawable.ic_stat_ic_app_icon)
                .setContentTitle(context.getString(R.string.got_an_exciting_suggestion_title)+ " " + name)
                .setContentText(context.getString(R.string.got_an_exciting_suggestion_message))
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);

        final Calendar c = Calendar.getInstance();
        int timeOfDay = c.get(Calendar.HOUR_OF_DAY);

        // Same quiet window as the other worker: hours 0 to 4 post without sound, and from hour 5
        // the channel's sound plays.
        if(timeOfDay >= 0 && timeOfDay < 5){
            //early morning: stay silent
            builder.setSound(null);
            builder.setSilent(true);
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This channel ID differs from the other worker's, so the two reminder kinds appear as
            // separate channels in system settings.
            NotificationChannel channel = new NotificationChannel("com.fenmelio.radio.app.fmradio.fm.am.worldfm.CHANNEL_ID", "NotificationCN", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(NOTIFICATION_ID, builder.build());

    }

    private void nearMeStationNotification(){

        // Opens the home screen with notificationCheck "true", the opposite value from the
        // reminder worker; unlike showNotification it saves no station and has no quiet-hours
        // check.
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("notificationCheck", "true");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On Android 11 and later only FLAG_IMMUTABLE is passed, so a matching PendingIntent
            // that already exists keeps its earlier extras.
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent,  PendingIntent.FLAG_UPDATE_CURRENT);
        }

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.fenmelio.radio.app.fmradio.fm.am.worldfm.CHANNEL_ID")
                .setSmallIcon(R.drawable.ic_stat_ic_app_icon)
                .setContentTitle(context.getString(R.string.got_no_suggestion_title))
                .setContentText(context.getString(R.string.got_no_suggestion_message))
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("com.fenmelio.radio.app.fmradio.fm.am.worldfm.CHANNEL_ID", "NotificationCN", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    public boolean isAppRunning(final Context context, final String packageName) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list covers only processes the system reports to this caller and may be null, which
        // counts as not running.
        final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        if (procInfos != null) {
            for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                // A match needs both foreground importance and an exact process name, so a
                // background process or one with a suffixed name such as "pkg:service" gives
                // false.
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && processInfo.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }


}
