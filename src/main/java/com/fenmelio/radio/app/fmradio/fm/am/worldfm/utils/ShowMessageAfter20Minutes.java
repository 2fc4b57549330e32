/*
 * Posts a suggestion notification when the app is not in the foreground, choosing what to suggest
 * from data saved on the device. showMessage checks the foreground state and reads recent
 * searches, favourites and recently played stations from DataSource. It then passes a station or
 * search term to showNotification, or falls back to nearMeStationNotification when all three lists
 * are empty. Both notification methods post under the same ID and channel, so a new notification
 * replaces any earlier one still on screen.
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

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.HomeActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.NotificationStationActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.database.DataSource;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.searchData.TrendingSearchData;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;

import java.util.ArrayList;
import java.util.List;

public class ShowMessageAfter20Minutes {
    /**
     * Shared by both notification paths; posting again with this ID updates the existing
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Context from the constructor, which builds the notifications; showMessage's own parameter is
     * used only for the foreground check and the database.
     */
    private final Context context;

    public ShowMessageAfter20Minutes(Context context) {
        this.context = context;
    }

    public void showMessage(Context context) {
        if (!isAppRunning(context, "com.fenmelio.radio.app.fmradio.fm.am.worldfm")) {
            DataSource dataSource = new DataSource(context);
            // The three lists are copied into new ArrayLists before close, so the code below works
            // on its own lists.
            dataSource.open();
            List<TrendingSearchData> recentSearches = new ArrayList<>(dataSource.getRecentSearches());
            List<Datum> favoriteList = new ArrayList<>(dataSource.getFavoriteList());
            List<Datum> recentStationsList = new ArrayList<>(dataSource.getRecentStationsList());
            dataSource.close();

           // Order of preference: the first recently played station, then the last favourite, then
           // the last recent search term, which is passed as both ID and display name. Example:
           // with no recent stations and favourites [A, B], B is suggested.
           if(recentStationsList.size()>0){
               showNotification(recentStationsList.get(0).getStId(),recentStationsList.get(0).getName());
           }else if(favoriteList.size()>0){
                showNotification(favoriteList.get(favoriteList.size()-1).getStId(),favoriteList.get(favoriteList.size()-1).getName());
           }else if(recentSearches.size()>0){
               showNotification(recentSearches.get(recentSearches.size()-1).getSearchTerm(),recentSearches.get(recentSearches.size()-1).getSearchTerm());
           }else{
               nearMeStationNotification();
           }

        }
    }

    private void showNotification(String stationId, String name) {
        // The station ID is saved through CommonHelper before the intent is built, so it is stored
        // even if the notification is never tapped.
        CommonHelper.saveStationID(context,stationId);
        Intent intent = new Intent(context, NotificationStationActivity.class);
        // The extra is named stationName but carries the station ID passed in, and that is what
        // NotificationStationActivity receives.
        intent.putExtra("stationName",stationId);
        PendingIntent pendingIntent;
        // Request code 0 for the same activity maps to one PendingIntent. FLAG_UPDATE_CURRENT puts
        // the newest station's extras into it, and from API level R the intent is also marked
        // immutable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        String channelId = "com.fenmelio.radio.app.fmradio.fm.am.worldfm.CHANNEL_ID";
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_stat_ic_app_icon)
                .setContentTitle(context.getString(R.string.got_an_exciting_suggestion_title)+" "+name)
                .setContentText(context.getString(R.string.got_an_exciting_suggestion_message))
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel is required from Android O before notify. Creating a channel whose ID
            // already exists does not add a second one, so this can run on every call.
            NotificationChannel channel = new NotificationChannel(channelId, "NotificationCN", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
    private void nearMeStationNotification() {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("notificationCheck","true");
        // NEW_TASK together with CLEAR_TASK starts HomeActivity in a fresh task and replaces the
        // activities the app had open.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent;
        // From API level R only FLAG_IMMUTABLE is set, so an existing PendingIntent for
        // HomeActivity keeps its extras; every call sets the same notificationCheck extra, so the
        // result is the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        String channelId = "com.fenmelio.radio.app.fmradio.fm.am.worldfm.CHANNEL_ID";
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_stat_ic_app_icon)
                .setContentTitle(context.getString(R.string.got_no_suggestion_title))
                .setContentText(context.getString(R.string.got_no_suggestion_message))
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "NotificationCN", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Returns true only when a process with exactly this name has foreground importance. A null
     * process list, or a process that is not in the foreground, gives false, and the notification
     * is then shown.
     */
    public boolean isAppRunning(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && processInfo.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

}
