/*
 * Turns Firebase data messages into a single tap-to-open notification and stores each new
 * non-empty registration token in PreferenceHelper. onMessageReceived needs a data map containing
 * notification_type. For most types it builds a HomeActivity intent that carries the type plus
 * that type's keys. For type "9" it opens SubscribeActivity instead. sendNotification then sets
 * the launch flags, wraps the intent in a PendingIntent, creates the channel on Android 8 and
 * later, and posts the notification.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.HomeActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.SubscribeActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.PreferenceHelper;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Every notification is posted under this one id, so a new push replaces the one already on
     * screen instead of stacking beside it.
     */
    private static final int MESSAGE_ID = 111222;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A message whose data map is empty is ignored completely, even if it has a notification
        // payload.
        if (remoteMessage.getData().size() > 0) {

            // Without notification_type in the data map, nothing is shown.
            if (!remoteMessage.getData().containsKey("notification_type"))
                return;
            String notification_type = remoteMessage.getData().get("notification_type");

            // Built for every type, but discarded for type "9" further down.
            Intent mIntent = new Intent(this, HomeActivity.class);

            if (notification_type != null && !TextUtils.isEmpty(notification_type)) {

                mIntent.putExtra("notification_type", notification_type);

                // Each case copies only its own keys, and a key missing from the data map goes in
                // as a null extra. A type outside these cases, such as "5", opens HomeActivity
                // with notification_type as its only extra.
                switch (notification_type) {
                    //Station Country
                    case "1":
                        mIntent.putExtra("countryCode", remoteMessage.getData().get("countryCode"));
                        mIntent.putExtra("countryName", remoteMessage.getData().get("countryName"));
                        break;

                    //Station Genre
                    case "2":
                        mIntent.putExtra("genreName", remoteMessage.getData().get("genreName"));
                        break;

                    //Station Language
                    case "3":
                        mIntent.putExtra("languageCode", remoteMessage.getData().get("languageCode"));
                        mIntent.putExtra("languageName", remoteMessage.getData().get("languageName"));
                        break;

                    //Station Network
                    case "4":
                        mIntent.putExtra("groupId", remoteMessage.getData().get("groupId"));
                        mIntent.putExtra("networkName", remoteMessage.getData().get("networkName"));

                        break;

                    // Particular Station
                    case "8":
                        mIntent.putExtra("stationId", remoteMessage.getData().get("stationId"));
                        break;

                }

            }

            // Type "9" opens the subscription screen with no extras, whatever else the data map
            // holds.
            if (notification_type.equalsIgnoreCase("9")) {
                Intent mIntentSubscription = new Intent(this, SubscribeActivity.class);
                // The text comes from the message's notification payload when it has one;
                // otherwise the notification shows an empty body.
                if (remoteMessage.getNotification() != null) {
                    sendNotification(remoteMessage.getNotification().getBody(), mIntentSubscription);
                } else {
                    sendNotification("", mIntentSubscription);
                }
            } else {
                if (remoteMessage.getNotification() != null) {
                    sendNotification(remoteMessage.getNotification().getBody(), mIntent);
                } else {
                    sendNotification("", mIntent);
                }
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        // The token is stored first; the log line records only that a token arrived, not its
        // value.
        sendRegistrationToServer(token);
        Log.d("token...................", "new token received");
    }

    private void sendRegistrationToServer(String regId) {
        // A null or empty token is dropped, so the stored id is never overwritten with a blank
        // value.
        if (TextUtils.isEmpty(regId)) {
            return;
        }
        PreferenceHelper.getInstance().setKeyPrefFcmId(regId);
    }


    /**
     * This method show Notification
     *
     * @param body    text shown in the notification
     * @param mIntent intent opened when the notification is tapped
     */
    private void sendNotification(String body, Intent mIntent) {

        // If the target activity is already in the task, the activities above it are closed and it
        // receives this intent.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pIntent;
        // From Android 12 a PendingIntent must state its mutability explicitly. Request code 0 is
        // reused, so the extras of this message replace those of one still shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pIntent = PendingIntent.getActivity(this, 0 /* Request code */, mIntent,
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pIntent = PendingIntent.getActivity(this, 0 /* Request code */, mIntent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The localized app name serves as both the channel id and the title, so a different
        // locale string gives a different channel.
        String id = getString(R.string.app_name);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, id)
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pIntent);

        NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android 8. Creating a channel again with an existing id does
        // not add a second one, so running this on every message is harmless.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(id, "General", NotificationManager.IMPORTANCE_DEFAULT);
            notifManager.createNotificationChannel(mChannel);
        }

        notifManager.notify(MESSAGE_ID, mBuilder.build());
    }
}
