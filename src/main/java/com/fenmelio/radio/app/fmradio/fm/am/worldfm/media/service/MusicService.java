/*
 * Runs the app's radio playback as a media browser service and keeps its ongoing notification in
 * step with playback. onCreate builds a MediaSessionCompat whose callback comes from a
 * PlaybackManager, and that manager reports back through the PlaybackServiceCallback methods,
 * which store the latest PlaybackStateCompat with its stop and show flags and then build or
 * refresh the notification. The notification has an expanded and a collapsed RemoteViews layout,
 * filled from the station, playlist and position that LocalDataHelper holds. Its buttons fire
 * package-scoped broadcasts that the inner receiver turns into PlaybackManager requests and
 * EventBus posts, while EventBus events from other screens arrive at onEventReceived. Media
 * browsing is answered with an empty root and a null child list, and onTaskRemoved and onDestroy
 * run nearly the same teardown of playback, session, notification, receiver and EventBus
 * registration.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.media.service;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.RadioApplication;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.HomeActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.PlayerActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.Constants;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.EventBusMessageType;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.LocalDataHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.PreferenceHelper;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Session callbacks arrive through PlaybackServiceCallback, which PlaybackManager can call once
 * onCreate registers this service with setPlaybackCallback; they stop reaching it after teardown
 * sets the callback to null.
 */
public class MusicService extends MediaBrowserServiceCompat implements PlaybackManager.PlaybackServiceCallback {

    /**
     * Root id returned to every client by onGetRoot; onLoadChildren answers any parent id starting
     * with it with a null list, so browsing clients see no items.
     */
    public static final String ID_MEDIA_EMPTY_ROOT = "_EMPTY_ROOT_";
    private static final String MEDIA_SESSION_TAG = "MusicService";
    /**
     * Broadcast actions for the notification buttons. setListeners wraps each in a package-scoped
     * PendingIntent, registerNotificationBroadcast filters on exactly these seven, and
     * NotificationBroadcast has a case for each, so a new action needs all three places.
     */
    public static final String NOTIFY_PLAY = "com.fenmelio.radio.app.fmradio.fm.am.worldfm.play";
    public static final String NOTIFY_PAUSE = "com.fenmelio.radio.app.fmradio.fm.am.worldfm.pause";
    public static final String NOTIFY_DELETE = "com.fenmelio.radio.app.fmradio.fm.am.worldfm.delete";
    public static final String NOTIFY_NEXT = "com.fenmelio.radio.app.fmradio.fm.am.worldfm.next";
    public static final String NOTIFY_PREVIOUS = "com.fenmelio.radio.app.fmradio.fm.am.worldfm.previous";
    public static final String NOTIFY_FAVOURITE_ADD = "com.fenmelio.radio.app.fmradio.fm.am.worldfm.favorite_add";
    public static final String NOTIFY_FAVOURITE_REMOVE = "com.fenmelio.radio.app.fmradio.fm.am.worldfm.favorite_remove";

    /**
     * Built in onCreate and given the same session, so the media-session callback it supplies and
     * this service's notification updates act on one session.
     */
    private PlaybackManager mPlaybackManager;
    private MediaSessionCompat mSession;
    /**
     * Extras bundle attached to the session in onCreate; nothing in this class puts values into
     * it.
     */
    private Bundle mSessionExtras;

    /**
     * Used both by the notification builder and by createNotificationChannel, so notifications are
     * posted to the channel that method creates.
     */
    private static final String CHANNEL_ID = "com.fenmelio.radio.app.fmradio.fm.am.worldfm.CHANNEL_ID";
    /**
     * One id for every notify, startForeground and cancel call, so each build or refresh replaces
     * the previous notification instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 10110;

    /**
     * Null until onCreate (API 26+ while the stored status is not "1") or generateNotification
     * assigns it. Several callers test it together with mNotificationBuilder to choose between
     * generateNotification and updateNotification.
     */
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mNotificationBuilder;

    /**
     * Expanded and collapsed layouts; createNotificationLayouts replaces both with new objects on
     * every build and refresh.
     */
    private RemoteViews mRemoteViews;
    private RemoteViews mRemoteViewsSmall;

    /**
     * Filter and receiver are created once by registerNotificationBroadcast and kept for the life
     * of the service, including after unregistering.
     */
    private IntentFilter mNotificationBroadcastIntentFilter;
    private NotificationBroadcast mNotificationBroadcast;

    /**
     * Station last read from LocalDataHelper by generate or update. The favourite add and remove
     * actions act on this field, so they do nothing until a notification has been built at least
     * once.
     */
    private Datum mCurrentStationModel;

    /**
     * Last state handed to onNotificationRequired. Both notification builders pick play/pause and
     * progress visibility from it; while it is null the play and pause buttons keep the layouts'
     * own defaults.
     */
    private PlaybackStateCompat playbackStateCompat;

    /**
     * isProgressRunning survives rebuilds so new layouts can restore the spinner: CONNECTING sets
     * it, and PAUSED, ERROR, STOPPED and PLAYING clear it. shouldKill and showNotification hold
     * the isStop and isShowPlayer flags of the last onNotificationRequired call and gate
     * onMetadataUpdate.
     */
    private boolean isProgressRunning;
    private boolean shouldKill;
    private boolean showNotification;

    // Methods --------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onCreate() {
        super.onCreate();
        // Start a new MediaSession
        mSession = new MediaSessionCompat(this, MEDIA_SESSION_TAG);
        // The manager receives the session and the application's shared local playback, and this
        // service registers as its callback so PlaybackManager can report state and metadata
        // changes through the methods below.
        mPlaybackManager = new PlaybackManager(this, mSession, RadioApplication.getInstance().getLocalPlayback());
        mPlaybackManager.setPlaybackCallback(this);
        mSessionExtras = new Bundle();

        // Publishes the session token to MediaBrowserCompat clients; the callback and flags that
        // follow route media buttons and transport controls to PlaybackManager's session callback.
        setSessionToken(mSession.getSessionToken());
        mSession.setCallback(mPlaybackManager.getMediaSessionCallback());
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mSession.setExtras(mSessionExtras);

        // The session activity opens HomeActivity. API 30+ uses FLAG_IMMUTABLE and older versions
        // FLAG_UPDATE_CURRENT, both with request code 99, which differs from the 0 used for the
        // player screen in generateNotification.
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 99, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 99, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        mSession.setSessionActivity(pendingIntent);

        // Notification related calls--------------------------------------------------------------------------------------------------------
        if (!Objects.equals(PreferenceHelper.getInstance().getNotificationStatus(), "1")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // On API 26+ a notification needs an existing channel before it can be posted,
                // hence the channel is created ahead of the builder.
                createNotificationChannel();

                // Basic notification with the app name and description, so startForeground has
                // something to show before any station is loaded; generateNotification later
                // replaces its content with the custom layouts.
                mNotificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(getString(R.string.app_description))
                        .setSmallIcon(R.drawable.ic_stat_ic_app_icon)
                        .setOnlyAlertOnce(true)
                        .setOngoing(true);
                PreferenceHelper.getInstance().saveNotificationStatus("1");
                // On API 31+ startForeground can throw ForegroundServiceStartNotAllowedException
                // when the app is in the background; it is caught and logged so onCreate still
                // goes on to register the receiver and EventBus.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // start the service in the foreground
                        startForeground(NOTIFICATION_ID, mNotificationBuilder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                    } else {
                        startForeground(NOTIFICATION_ID, mNotificationBuilder.build());
                    }
                } catch (ForegroundServiceStartNotAllowedException e) {
                    e.printStackTrace();
                }
                // Notification related calls end --------------------------------------------------------------------------------------------------------
            }
        }
        // Receiver and EventBus registration come last, after the session and manager exist,
        // because their handlers call into mPlaybackManager and the session.
        registerNotificationBroadcast();
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null) {
            // Each media-button intent is handed to the session on a single-use background thread;
            // shutdown lets that one queued task finish and then releases the thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    MediaButtonReceiver.handleIntent(mSession, intent);
                }
            });
            executor.shutdown();
        }

        // On API 26+ every start command rebuilds the notification and calls startForeground;
        // generateNotification returns before either step when no default station is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            generateNotification();
        }

        // Registers again when onTaskRemoved has unregistered but the service is started anew; the
        // check avoids EventBus's error on registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // When the user removes the app's task, shared state, playback, session, notification and
        // receiver are torn down and the service stops itself.
        super.onTaskRemoved(rootIntent);
        // EventBus is unregistered and the default station cleared before the manager stops, so if
        // stopping leads to a notification callback, generateNotification and updateNotification
        // return early on the null station.
        RadioApplication.getInstance().clearConstants();
        EventBus.getDefault().unregister(this);
        LocalDataHelper.getInstance().setDefaultStation(null);
        if (mPlaybackManager != null) {
            mPlaybackManager.stop();
            mPlaybackManager.resetState();
            // Detaching the callback after resetState means later manager events no longer reach
            // this service.
            mPlaybackManager.setPlaybackCallback(null);
        }
        // Releasing the session ends its media-button and transport-control routing; the field
        // itself keeps its reference.
        if (mSession != null)
            mSession.release();
        if (mNotificationManager != null)
            mNotificationManager.cancel(NOTIFICATION_ID);
        if (mNotificationManager != null)
            mNotificationManager.cancel(NOTIFICATION_ID);
        // cancelAll also removes any other notification this app has posted, not only
        // NOTIFICATION_ID.
        if (mNotificationManager != null)
            mNotificationManager.cancelAll();
        // Wrapped because teardown can run from both onTaskRemoved and onDestroy; the receiver's
        // own registered flag turns the second unregister into a no-op.
        try {
            unregisterNotificationBroadcast();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // stopForeground(true) drops foreground status and removes its notification before
        // stopSelf asks the system to end the service.
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Same teardown as onTaskRemoved, for when the system or stopSelf destroys the service.
        // EventBus.unregister on a subscriber that onTaskRemoved already removed only logs a
        // warning.
        super.onDestroy();
        RadioApplication.getInstance().clearConstants();
        EventBus.getDefault().unregister(this);
        LocalDataHelper.getInstance().setDefaultStation(null);
        if (mPlaybackManager != null) {
            mPlaybackManager.stop();
            mPlaybackManager.resetState();
            mPlaybackManager.setPlaybackCallback(null);
        }
        if (mSession != null)
            mSession.release();
        if (mNotificationManager != null)
            mNotificationManager.cancel(NOTIFICATION_ID);
        if (mNotificationManager != null)
            mNotificationManager.cancelAll();
        try {
            unregisterNotificationBroadcast();
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopForeground(true);
        stopSelf();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Binding is left to MediaBrowserServiceCompat, which returns its browser binder to media
     * browser clients.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }


    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client is accepted with the empty root and no extras, whatever its package or uid.
        return new BrowserRoot(ID_MEDIA_EMPTY_ROOT, null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        try {
            // Only ids starting with the empty root reach sendResult; a null list tells the
            // browser there are no children to show.
            if (parentId.startsWith(ID_MEDIA_EMPTY_ROOT)) {
                // Send null result since there are no media items from media controller
                result.sendResult(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Playback Manager Callbacks -------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onPlaybackStart() {
        // Marking the session active lets the system route media buttons to it while a station
        // plays.
        mSession.setActive(true);
    }

    @Override
    public void onPlaybackStop(boolean pauseCommand) {
        // The pause flag is not read; pausing and stopping both deactivate the session.
        mSession.setActive(false);
    }

    @Override
    public void onNotificationRequired(PlaybackStateCompat playbackStateCompat, boolean isShowPlayer, boolean isStop, int errorCode) {
        try {
            mSession.setPlaybackState(playbackStateCompat);
            this.playbackStateCompat = playbackStateCompat;
            this.shouldKill = isStop;
            this.showNotification = isShowPlayer;
            if (isShowPlayer) {
                // Builds from scratch when either notification object is missing, otherwise
                // refreshes the posted notification with the new state.
                if (mNotificationManager == null || mNotificationBuilder == null)
                    generateNotification();
                else
                    updateNotification();
            } else if (isStop) {
                // With isStop and no player to show, the notification is cancelled and foreground
                // status dropped on API 26+, while older versions stop the whole service instead.
                if (mNotificationManager != null)
                    mNotificationManager.cancel(NOTIFICATION_ID);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    stopForeground(true);
                } else {
                    stopSelf();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMetadataUpdate(MediaMetadataCompat metaData) {
        // The metadata argument is not read; the notification text comes from LocalDataHelper's
        // default station. When the last state asked to hide the player or to stop, all of the
        // app's notifications are cancelled instead of refreshed.
        if (showNotification && !shouldKill) {
            try {
                if (mNotificationManager == null || mNotificationBuilder == null)
                    generateNotification();
                else
                    updateNotification();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (mNotificationManager != null)
                mNotificationManager.cancelAll();
        }
    }

    // EventBus Methods for communication between classes --------------------------------------------------------------------------------------------------------------------

    @Subscribe
    public void onEventReceived(EventBusMessageType event) {
        // A favourite update builds or refreshes the notification. Play and pause are forwarded to
        // PlaybackManager, then refresh the notification only if it already exists.
        switch (event.getEventType()) {
            case EventBusMessageType.EVENT_TYPE_FAVORITE_UPDATE:
                try {
                    if (mNotificationManager == null || mNotificationBuilder == null)
                        generateNotification();
                    else
                        updateNotification();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case EventBusMessageType.EVENT_TYPE_SERVICE_PLAY:
                if (mPlaybackManager != null) {
                    mPlaybackManager.handlePlayRequest();
                }
                if (mNotificationManager != null && mNotificationBuilder != null) {
                    updateNotification();
                }
                break;
            case EventBusMessageType.EVENT_TYPE_SERVICE_PAUSE:
                if (mPlaybackManager != null) {
                    // Same pause call the notification's pause button makes; the close button's
                    // NOTIFY_DELETE uses the arguments the other way round, (false, true).
                    mPlaybackManager.handleStopRequest(true, false);
                }
                if (mNotificationManager != null && mNotificationBuilder != null) {
                    updateNotification();
                }
                break;
        }
    }

    // Notification Related Methods -------------------------------------------------------------------------------------------------------------------

    private void generateNotification() {
        // Builds the notification from nothing: new layouts, channel, content intent, station
        // text, favourite, play/pause and navigation buttons, then posts it and moves the service
        // to the foreground. It reads the default station, playlist and position from
        // LocalDataHelper and the stored playbackStateCompat.
        Context context = this;

        Intent intent = new Intent(context, PlayerActivity.class);
        // SINGLE_TOP with CLEAR_TOP reuses a PlayerActivity already on the stack and closes
        // activities above it instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Without a default station nothing is built or posted, so startForeground is not reached
        // from here either.
        mCurrentStationModel = LocalDataHelper.getInstance().getDefaultStation();

        if (mCurrentStationModel == null) {
            return;
        }
        // Playlist and position decide further down whether the next and previous buttons are
        // enabled.
        List<Object> playList = LocalDataHelper.getInstance().getCurrentPlaylist();
        int position = LocalDataHelper.getInstance().getCurrentPosition();
        // Platform specific notification calls --------------------------------------------------------------------------------------------------------
        if (mNotificationManager == null)
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationBuilder == null)
            mNotificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        createNotificationLayouts();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only when the lookup finds none, so repeating this on every
            // build leaves an existing channel unchanged.
            createNotificationChannel();
        }
        // The custom views take the place of the title and text set in onCreate; the big view is
        // the expanded layout and the plain content view the collapsed one.
        mNotificationBuilder.setCustomBigContentView(mRemoteViews);
        mNotificationBuilder.setCustomContentView(mRemoteViewsSmall);
        // Platform specific notification calls end --------------------------------------------------------------------------------------------------------

        // Common notification calls -------------------------------------------------------------------------------------------------------------------
        mNotificationBuilder.setContentIntent(pendingIntent);
        mNotificationBuilder.setSmallIcon(R.drawable.ic_stat_ic_app_icon);
        mNotificationBuilder.setOnlyAlertOnce(true);
        mNotificationBuilder.setOngoing(true);
        // Silent posting together with only-alert-once keeps the rebuild on each state change from
        // sounding or vibrating, even though the channel is created at high importance.
        mNotificationBuilder.setNotificationSilent();
        // Common notification calls end -------------------------------------------------------------------------------------------------------------

        if (mCurrentStationModel != null) {
            mRemoteViews.setTextViewText(R.id.notification_station_title_tv, mCurrentStationModel.getName());
            mRemoteViews.setTextViewText(R.id.station_genre_tv, mCurrentStationModel.getGenre());
            mRemoteViews.setTextViewText(R.id.station_country_tv, mCurrentStationModel.getCountryName());
            if (RadioApplication.getInstance().isCurrentStationInFavorite(mCurrentStationModel)) {
                mRemoteViews.setViewVisibility(R.id.favorite_remove_ib, View.VISIBLE);
                mRemoteViews.setViewVisibility(R.id.favorite_add_ib, View.GONE);
                mRemoteViewsSmall.setViewVisibility(R.id.favorite_remove_ib, View.VISIBLE);
                mRemoteViewsSmall.setViewVisibility(R.id.favorite_add_ib, View.GONE);
            } else {
                mRemoteViews.setViewVisibility(R.id.favorite_remove_ib, View.GONE);
                // Each branch sets both views of a pair (favorite add/remove, play/pause), so the
                // result does not rest on the layout's defaults.
                mRemoteViews.setViewVisibility(R.id.favorite_add_ib, View.VISIBLE);
                mRemoteViewsSmall.setViewVisibility(R.id.favorite_remove_ib, View.GONE);
                mRemoteViewsSmall.setViewVisibility(R.id.favorite_add_ib, View.VISIBLE);
            }
        }
        if (playbackStateCompat != null) {
            // BUFFERING does not touch the progress view, so it keeps whatever CONNECTING or an
            // earlier state last set. Only PAUSED, ERROR, STOPPED and PLAYING hide it and clear
            // isProgressRunning. Any other state sets no views.
            switch (playbackStateCompat.getState()) {

                case PlaybackStateCompat.STATE_PAUSED:
                    mRemoteViews.setViewVisibility(R.id.pause_ib, View.GONE);
                    mRemoteViews.setViewVisibility(R.id.play_ib, View.VISIBLE);
                    mRemoteViews.setViewVisibility(R.id.default_player_progress, View.GONE);
                    isProgressRunning = false;
                    mRemoteViewsSmall.setViewVisibility(R.id.pause_ib, View.GONE);
                    mRemoteViewsSmall.setViewVisibility(R.id.play_ib, View.VISIBLE);
                    mRemoteViewsSmall.setViewVisibility(R.id.default_player_progress, View.GONE);
                    break;

                // isProgressRunning keeps repeated CONNECTING states from setting the spinner
                // again; createNotificationLayouts has already restored it from the flag, so a
                // second CONNECTING build still shows it.
                case PlaybackStateCompat.STATE_CONNECTING:
                    if (!isProgressRunning) {
                        isProgressRunning = true;
                        mRemoteViews.setViewVisibility(R.id.default_player_progress, View.VISIBLE);
                        mRemoteViewsSmall.setViewVisibility(R.id.default_player_progress, View.VISIBLE);
                    }
                    mRemoteViews.setViewVisibility(R.id.pause_ib, View.VISIBLE);
                    mRemoteViews.setViewVisibility(R.id.play_ib, View.GONE);
                    mRemoteViewsSmall.setViewVisibility(R.id.pause_ib, View.VISIBLE);
                    mRemoteViewsSmall.setViewVisibility(R.id.play_ib, View.GONE);
                    break;

                case PlaybackStateCompat.STATE_BUFFERING:
                    mRemoteViews.setViewVisibility(R.id.pause_ib, View.VISIBLE);
                    mRemoteViews.setViewVisibility(R.id.play_ib, View.GONE);
                    mRemoteViewsSmall.setViewVisibility(R.id.pause_ib, View.VISIBLE);
                    mRemoteViewsSmall.setViewVisibility(R.id.play_ib, View.GONE);
                    break;

                case PlaybackStateCompat.STATE_ERROR:
                    mRemoteViews.setViewVisibility(R.id.pause_ib, View.GONE);
                    mRemoteViews.setViewVisibility(R.id.play_ib, View.VISIBLE);
                    mRemoteViews.setViewVisibility(R.id.default_player_progress, View.GONE);
                    isProgressRunning = false;
                    mRemoteViewsSmall.setViewVisibility(R.id.pause_ib, View.GONE);
                    mRemoteViewsSmall.setViewVisibility(R.id.play_ib, View.VISIBLE);
                    mRemoteViewsSmall.setViewVisibility(R.id.default_player_progress, View.GONE);
                    break;

                case PlaybackStateCompat.STATE_STOPPED:
                    mRemoteViews.setViewVisibility(R.id.pause_ib, View.GONE);
                    mRemoteViews.setViewVisibility(R.id.play_ib, View.VISIBLE);
                    mRemoteViews.setViewVisibility(R.id.default_player_progress, View.GONE);
                    isProgressRunning = false;
                    mRemoteViewsSmall.setViewVisibility(R.id.pause_ib, View.GONE);
                    mRemoteViewsSmall.setViewVisibility(R.id.play_ib, View.VISIBLE);
                    mRemoteViewsSmall.setViewVisibility(R.id.default_player_progress, View.GONE);
                    break;

                case PlaybackStateCompat.STATE_PLAYING:
                    mRemoteViews.setViewVisibility(R.id.pause_ib, View.VISIBLE);
                    mRemoteViews.setViewVisibility(R.id.play_ib, View.GONE);
                    mRemoteViews.setViewVisibility(R.id.default_player_progress, View.GONE);
                    isProgressRunning = false;
                    mRemoteViewsSmall.setViewVisibility(R.id.pause_ib, View.VISIBLE);
                    mRemoteViewsSmall.setViewVisibility(R.id.play_ib, View.GONE);
                    mRemoteViewsSmall.setViewVisibility(R.id.default_player_progress, View.GONE);
                    break;

            }
        }

        // Next is enabled only when a later item exists. Example: 5 items at position 3 gives 3 <
        // 4, enabled; at position 4, 4 < 4 is false and the disabled icon shows. A null playlist
        // always shows it disabled.
        if (playList != null && position < playList.size() - 1) {
            mRemoteViews.setViewVisibility(R.id.fast_forward_ib, View.VISIBLE);
            mRemoteViews.setViewVisibility(R.id.fast_forward_disable_ib, View.GONE);
            mRemoteViewsSmall.setViewVisibility(R.id.fast_forward_ib, View.VISIBLE);
            mRemoteViewsSmall.setViewVisibility(R.id.fast_forward_disable_ib, View.GONE);
        } else {
            mRemoteViews.setViewVisibility(R.id.fast_forward_disable_ib, View.VISIBLE);
            mRemoteViews.setViewVisibility(R.id.fast_forward_ib, View.GONE);
            mRemoteViewsSmall.setViewVisibility(R.id.fast_forward_disable_ib, View.VISIBLE);
            mRemoteViewsSmall.setViewVisibility(R.id.fast_forward_ib, View.GONE);
        }

        // Previous is enabled for any position other than 0 when a playlist exists. Example: a
        // one-item list at position 0 disables both previous and next.
        if (playList != null && (position != 0)) {
            mRemoteViews.setViewVisibility(R.id.fast_rewind_ib, View.VISIBLE);
            mRemoteViews.setViewVisibility(R.id.fast_rewind_disable_ib, View.GONE);
            mRemoteViewsSmall.setViewVisibility(R.id.fast_rewind_ib, View.VISIBLE);
            mRemoteViewsSmall.setViewVisibility(R.id.fast_rewind_disable_ib, View.GONE);
        } else {
            mRemoteViews.setViewVisibility(R.id.fast_rewind_disable_ib, View.VISIBLE);
            mRemoteViews.setViewVisibility(R.id.fast_rewind_ib, View.GONE);
            mRemoteViewsSmall.setViewVisibility(R.id.fast_rewind_disable_ib, View.VISIBLE);
            mRemoteViewsSmall.setViewVisibility(R.id.fast_rewind_ib, View.GONE);
        }

        try {
            // The station icon is always the app's bundled logo; no per-station image is loaded
            // here.
            mRemoteViews.setImageViewResource(R.id.station_icon_iv, R.drawable.ic_radio_logo_splash);
            mRemoteViewsSmall.setImageViewResource(R.id.station_icon_iv, R.drawable.ic_radio_logo_splash);

            // Click intents are bound on every build because the RemoteViews objects are newly
            // created.
            setListeners(mRemoteViews);
            setListeners(mRemoteViewsSmall);
            // notify posts the built notification and startForeground then ties the service to the
            // same id, declaring the media playback type on API 29+.
            mNotificationManager.notify(NOTIFICATION_ID, mNotificationBuilder.build());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // start the service in the foreground
                startForeground(NOTIFICATION_ID, mNotificationBuilder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                startForeground(NOTIFICATION_ID, mNotificationBuilder.build());
            }
        } catch (Exception e) {
            // A failure to post or enter the foreground is only logged; the builder and views stay
            // assigned, so the next caller takes the update path.
            e.printStackTrace();
        }
    }

    /**
     * Both layouts are created afresh for each build and update, so the actions queued on them do
     * not pile up. The progress view starts as the last build left it.
     */
    private void createNotificationLayouts() {
        mRemoteViews = new RemoteViews(getPackageName(), R.layout.layout_app_notification);
        mRemoteViewsSmall = new RemoteViews(getPackageName(), R.layout.layout_app_notification_small);
        // Example: a build during CONNECTING leaves isProgressRunning true, so a later refresh in
        // BUFFERING still shows the spinner on its new layouts, because BUFFERING does not touch
        // it.
        mRemoteViews.setViewVisibility(R.id.default_player_progress, isProgressRunning ? View.VISIBLE : View.GONE);
        mRemoteViewsSmall.setViewVisibility(R.id.default_player_progress, isProgressRunning ? View.VISIBLE : View.GONE);
    }

    private void updateNotification() {
        // Refreshes the posted notification with new layouts from the current station, state and
        // playlist, and never calls startForeground. A null default station leaves the
        // notification as it was instead of blanking it.
        mCurrentStationModel = LocalDataHelper.getInstance().getDefaultStation();

        if (mCurrentStationModel == null) {
            return;
        }
        List<Object> playList = LocalDataHelper.getInstance().getCurrentPlaylist();
        // Read before the null checks below; if any check hands over to generateNotification, that
        // method reads them again itself.
        int position = LocalDataHelper.getInstance().getCurrentPosition();
        // Do all the Validations if Notification manager, builders and remote views are null or not and start from generate notification method.
        if (mNotificationManager == null) {
            generateNotification();
            return;
        }
        if (mNotificationBuilder == null) {
            generateNotification();
            return;
        }
        if (mRemoteViews == null) {
            generateNotification();
            return;
        }
        if (mRemoteViewsSmall == null) {
            generateNotification();
            return;
        }
        // Fresh layouts for each update as well, with the icon and click intents that
        // generateNotification gives them.
        createNotificationLayouts();
        mRemoteViews.setImageViewResource(R.id.station_icon_iv, R.drawable.ic_radio_logo_splash);
        mRemoteViewsSmall.setImageViewResource(R.id.station_icon_iv, R.drawable.ic_radio_logo_splash);
        setListeners(mRemoteViews);
        setListeners(mRemoteViewsSmall);
        mNotificationBuilder.setCustomBigContentView(mRemoteViews);
        mNotificationBuilder.setCustomContentView(mRemoteViewsSmall);

        if (mCurrentStationModel != null) {
            mRemoteViews.setTextViewText(R.id.notification_station_title_tv, mCurrentStationModel.getName());
            mRemoteViews.setTextViewText(R.id.station_genre_tv, mCurrentStationModel.getGenre());
            mRemoteViews.setTextViewText(R.id.station_country_tv, mCurrentStationModel.getCountryName());

            if (RadioApplication.getInstance().isCurrentStationInFavorite(mCurrentStationModel)) {
                mRemoteViews.setViewVisibility(R.id.favorite_remove_ib, View.VISIBLE);
                mRemoteViews.setViewVisibility(R.id.favorite_add_ib, View.GONE);
                mRemoteViewsSmall.setViewVisibility(R.id.favorite_remove_ib, View.VISIBLE);
                mRemoteViewsSmall.setViewVisibility(R.id.favorite_add_ib, View.GONE);
            } else {
                mRemoteViews.setViewVisibility(R.id.favorite_remove_ib, View.GONE);
                mRemoteViews.setViewVisibility(R.id.favorite_add_ib, View.VISIBLE);
                mRemoteViewsSmall.setViewVisibility(R.id.favorite_remove_ib, View.GONE);
                mRemoteViewsSmall.setViewVisibility(R.id.favorite_add_ib, View.VISIBLE);
            }
        }
        // Same per-state rules as generateNotification. A state not listed, such as NONE, sets
        // no buttons.
        if (playbackStateCompat != null) {
            if (playbackStateCompat.getState() == PlaybackStateCompat.STATE_CONNECTING) {
                if (!isProgressRunning) {
                    isProgressRunning = true;
                    mRemoteViews.setViewVisibility(R.id.default_player_progress, View.VISIBLE);
                    mRemoteViewsSmall.setViewVisibility(R.id.default_player_progress, View.VISIBLE);
                }
                mRemoteViews.setViewVisibility(R.id.pause_ib, View.VISIBLE);
                mRemoteViews.setViewVisibility(R.id.play_ib, View.GONE);
                mRemoteViewsSmall.setViewVisibility(R.id.pause_ib, View.VISIBLE);
                mRemoteViewsSmall.setViewVisibility(R.id.play_ib, View.GONE);
            } else if (playbackStateCompat.getState() == PlaybackStateCompat.STATE_BUFFERING) {
                mRemoteViews.setViewVisibility(R.id.pause_ib, View.VISIBLE);
                mRemoteViews.setViewVisibility(R.id.play_ib, View.GONE);
                mRemoteViewsSmall.setViewVisibility(R.id.pause_ib, View.VISIBLE);
                mRemoteViewsSmall.setViewVisibility(R.id.play_ib, View.GONE);
            } else if (playbackStateCompat.getState() == PlaybackStateCompat.STATE_ERROR) {
                mRemoteViews.setViewVisibility(R.id.pause_ib, View.GONE);
                mRemoteViews.setViewVisibility(R.id.play_ib, View.VISIBLE);
                mRemoteViews.setViewVisibility(R.id.default_player_progress, View.GONE);
                isProgressRunning = false;
                mRemoteViewsSmall.setViewVisibility(R.id.pause_ib, View.GONE);
                mRemoteViewsSmall.setViewVisibility(R.id.play_ib, View.VISIBLE);
                mRemoteViewsSmall.setViewVisibility(R.id.default_player_progress, View.GONE);
            } else if (playbackStateCompat.getState() == PlaybackStateCompat.STATE_PAUSED) {
                mRemoteViews.setViewVisibility(R.id.pause_ib, View.GONE);
                mRemoteViews.setViewVisibility(R.id.play_ib, View.VISIBLE);
                mRemoteViews.setViewVisibility(R.id.default_player_progress, View.GONE);
                isProgressRunning = false;
                mRemoteViewsSmall.setViewVisibility(R.id.pause_ib, View.GONE);
                mRemoteViewsSmall.setViewVisibility(R.id.play_ib, View.VISIBLE);
                mRemoteViewsSmall.setViewVisibility(R.id.default_player_progress, View.GONE);
            } else if (playbackStateCompat.getState() == PlaybackStateCompat.STATE_STOPPED) {
                mRemoteViews.setViewVisibility(R.id.pause_ib, View.GONE);
                mRemoteViews.setViewVisibility(R.id.play_ib, View.VISIBLE);
                mRemoteViews.setViewVisibility(R.id.default_player_progress, View.GONE);
                isProgressRunning = false;
                mRemoteViewsSmall.setViewVisibility(R.id.pause_ib, View.GONE);
                mRemoteViewsSmall.setViewVisibility(R.id.play_ib, View.VISIBLE);
                mRemoteViewsSmall.setViewVisibility(R.id.default_player_progress, View.GONE);
            } else if (playbackStateCompat.getState() == PlaybackStateCompat.STATE_PLAYING) {
                mRemoteViews.setViewVisibility(R.id.pause_ib, View.VISIBLE);
                mRemoteViews.setViewVisibility(R.id.play_ib, View.GONE);
                mRemoteViews.setViewVisibility(R.id.default_player_progress, View.GONE);
                isProgressRunning = false;
                mRemoteViewsSmall.setViewVisibility(R.id.pause_ib, View.VISIBLE);
                mRemoteViewsSmall.setViewVisibility(R.id.play_ib, View.GONE);
                mRemoteViewsSmall.setViewVisibility(R.id.default_player_progress, View.GONE);
            }
        }
        // Same enable rules as generateNotification; the two copies must change together or a
        // fresh build and a refresh would show different navigation buttons.
        if (playList != null && (position < playList.size() - 1)) {
            mRemoteViews.setViewVisibility(R.id.fast_forward_ib, View.VISIBLE);
            mRemoteViews.setViewVisibility(R.id.fast_forward_disable_ib, View.GONE);
            mRemoteViewsSmall.setViewVisibility(R.id.fast_forward_ib, View.VISIBLE);
            mRemoteViewsSmall.setViewVisibility(R.id.fast_forward_disable_ib, View.GONE);
        } else {
            mRemoteViews.setViewVisibility(R.id.fast_forward_disable_ib, View.VISIBLE);
            mRemoteViews.setViewVisibility(R.id.fast_forward_ib, View.GONE);
            mRemoteViewsSmall.setViewVisibility(R.id.fast_forward_disable_ib, View.VISIBLE);
            mRemoteViewsSmall.setViewVisibility(R.id.fast_forward_ib, View.GONE);
        }

        if (playList != null && (position != 0)) {
            mRemoteViews.setViewVisibility(R.id.fast_rewind_ib, View.VISIBLE);
            mRemoteViews.setViewVisibility(R.id.fast_rewind_disable_ib, View.GONE);
            mRemoteViewsSmall.setViewVisibility(R.id.fast_rewind_ib, View.VISIBLE);
            mRemoteViewsSmall.setViewVisibility(R.id.fast_rewind_disable_ib, View.GONE);
        } else {
            mRemoteViews.setViewVisibility(R.id.fast_rewind_disable_ib, View.VISIBLE);
            mRemoteViews.setViewVisibility(R.id.fast_rewind_ib, View.GONE);
            mRemoteViewsSmall.setViewVisibility(R.id.fast_rewind_disable_ib, View.VISIBLE);
            mRemoteViewsSmall.setViewVisibility(R.id.fast_rewind_ib, View.GONE);
        }
        try {
            // Only re-posts the existing builder. The fresh RemoteViews above reach the screen
            // through this call.
            mNotificationManager.notify(NOTIFICATION_ID, mNotificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createNotificationChannel() {
        // Needs mNotificationManager assigned and API 26+, since NotificationChannel exists only
        // there; both callers set the manager and check that level first.
        NotificationChannel serviceChannel = mNotificationManager.getNotificationChannel(CHANNEL_ID);
        if (serviceChannel == null) {
            serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    getString(R.string.notification_channel),
                    NotificationManager.IMPORTANCE_HIGH
            );
            // Name and description come from string resources; the badge is turned off so the
            // launcher icon gets no dot for this ongoing notification.
            serviceChannel.setDescription(getString(R.string.notification_channel_description));
            serviceChannel.setShowBadge(false);
            mNotificationManager.createNotificationChannel(serviceChannel);
        }
    }

    private void registerNotificationBroadcast() {
        try {
            // A receiver and filter created earlier are reused, so unregistering and registering
            // again works with the same objects.
            if (mNotificationBroadcast == null) {
                mNotificationBroadcast = new NotificationBroadcast();
            }
            if (mNotificationBroadcastIntentFilter == null) {
                mNotificationBroadcastIntentFilter = new IntentFilter();
                mNotificationBroadcastIntentFilter.addAction(NOTIFY_PLAY);
                mNotificationBroadcastIntentFilter.addAction(NOTIFY_PAUSE);
                mNotificationBroadcastIntentFilter.addAction(NOTIFY_DELETE);
                mNotificationBroadcastIntentFilter.addAction(NOTIFY_NEXT);
                mNotificationBroadcastIntentFilter.addAction(NOTIFY_PREVIOUS);
                mNotificationBroadcastIntentFilter.addAction(NOTIFY_FAVOURITE_ADD);
                mNotificationBroadcastIntentFilter.addAction(NOTIFY_FAVOURITE_REMOVE);
            }
            // isRegister guards against registering the same receiver twice. setRegistered is
            // updated only after registerReceiver returns. The receiver is not exported (before
            // Tiramisu it asks for the app's own permission), so only this app's broadcasts (the
            // notification buttons) reach it.
            if (!mNotificationBroadcast.isRegistered()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(mNotificationBroadcast, mNotificationBroadcastIntentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(mNotificationBroadcast, mNotificationBroadcastIntentFilter, Constants.PRIVATE_BROADCAST_PERMISSION, null);
                }
                mNotificationBroadcast.setRegistered(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterNotificationBroadcast() {
        try {
            // The flag is cleared only after unregisterReceiver returns, as registration sets it
            // only after registerReceiver, so the flag follows the real registration.
            if (mNotificationBroadcast.isRegistered()) {
                unregisterReceiver(mNotificationBroadcast);
                mNotificationBroadcast.setRegistered(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListeners(RemoteViews views) {
        // Binds each button to its package-scoped broadcast, with setPackage limiting delivery to
        // this app and request codes 311 to 317, one per action. close_ib sends delete and the
        // rewind and forward buttons send previous and next; the disabled navigation icons get no
        // intent, so tapping them does nothing.
        String packageName = getPackageName();
        Intent previousIntent = new Intent(NOTIFY_PREVIOUS).setPackage(packageName);
        Intent deleteIntent = new Intent(NOTIFY_DELETE).setPackage(packageName);
        Intent pauseIntent = new Intent(NOTIFY_PAUSE).setPackage(packageName);
        Intent nextIntent = new Intent(NOTIFY_NEXT).setPackage(packageName);
        Intent playIntent = new Intent(NOTIFY_PLAY).setPackage(packageName);
        Intent favouriteAddIntent = new Intent(NOTIFY_FAVOURITE_ADD).setPackage(packageName);
        Intent favouriteRemoveIntent = new Intent(NOTIFY_FAVOURITE_REMOVE).setPackage(packageName);
        PendingIntent previousPendingIntent;
        PendingIntent deletePendingIntent;
        PendingIntent pausePendingIntent;
        PendingIntent nextPendingIntent;
        PendingIntent playPendingIntent;
        PendingIntent favouriteAddPendingIntent;
        PendingIntent favouriteRemovePendingIntent;
        // API 31+ requires a mutability flag on every PendingIntent; this branch applies
        // FLAG_IMMUTABLE from API 30, while older versions use FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            previousPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 311, previousIntent, PendingIntent.FLAG_IMMUTABLE);
            deletePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 312, deleteIntent, PendingIntent.FLAG_IMMUTABLE);
            pausePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 313, pauseIntent, PendingIntent.FLAG_IMMUTABLE);
            nextPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 314, nextIntent, PendingIntent.FLAG_IMMUTABLE);
            playPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 315, playIntent, PendingIntent.FLAG_IMMUTABLE);
            favouriteAddPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 316, favouriteAddIntent, PendingIntent.FLAG_IMMUTABLE);
            favouriteRemovePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 317, favouriteRemoveIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            previousPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 311, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            deletePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 312, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            pausePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 313, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            nextPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 314, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            playPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 315, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            favouriteAddPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 316, favouriteAddIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            favouriteRemovePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 317, favouriteRemoveIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        views.setOnClickPendingIntent(R.id.fast_rewind_ib, previousPendingIntent);
        views.setOnClickPendingIntent(R.id.close_ib, deletePendingIntent);
        views.setOnClickPendingIntent(R.id.pause_ib, pausePendingIntent);
        views.setOnClickPendingIntent(R.id.fast_forward_ib, nextPendingIntent);
        views.setOnClickPendingIntent(R.id.play_ib, playPendingIntent);
        views.setOnClickPendingIntent(R.id.favorite_add_ib, favouriteAddPendingIntent);
        views.setOnClickPendingIntent(R.id.favorite_remove_ib, favouriteRemovePendingIntent);
    }

    // Notification Broadcast receiver class -----------------------------------------------------------------------------------------------

    private class NotificationBroadcast extends BroadcastReceiver {
        /**
         * Tracks whether registerReceiver has been called for this instance, since
         * BroadcastReceiver offers no way to ask.
         */
        private boolean isRegister = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // An action outside the seven constants matches no case and does nothing.
                switch (intent.getAction()) {
                    case NOTIFY_PLAY:
                        mPlaybackManager.handlePlayRequest();
                        updateNotification();
                        break;

                    case NOTIFY_PAUSE:
                        mPlaybackManager.handleStopRequest(true, false);
                        updateNotification();
                        break;

                    // Next and previous pass false only while PlayerActivity is the current
                    // activity, matched by its local class name; HomeActivity, any other activity
                    // or none pass true. Example: with HomeActivity in front,
                    // handleNextPlayRequest(true) runs.
                    case NOTIFY_NEXT:
                        if (RadioApplication.getInstance().getCurrentActivity() != null) {
                            if (RadioApplication.getInstance().getCurrentActivity().getLocalClassName().equalsIgnoreCase("activities.PlayerActivity")) {
                                mPlaybackManager.handleNextPlayRequest(false);
                            } else if (RadioApplication.getInstance().getCurrentActivity().getLocalClassName().equalsIgnoreCase("activities.HomeActivity")) {
                                mPlaybackManager.handleNextPlayRequest(true);
                            } else {
                                mPlaybackManager.handleNextPlayRequest(true);
                            }
                        } else {
                            mPlaybackManager.handleNextPlayRequest(true);
                        }
                        // A sticky post keeps the event for subscribers that register after the
                        // tap, such as a screen opened later.
                        EventBus.getDefault().postSticky(new EventBusMessageType(EventBusMessageType.EVENT_TYPE_PLAYLIST_NEXT));
                        updateNotification();
                        break;

                    case NOTIFY_PREVIOUS:
                        if (RadioApplication.getInstance().getCurrentActivity() != null) {
                            if (RadioApplication.getInstance().getCurrentActivity().getLocalClassName().equalsIgnoreCase("activities.PlayerActivity")) {
                                mPlaybackManager.handlePreviousPlayRequest(false);
                            } else if (RadioApplication.getInstance().getCurrentActivity().getLocalClassName().equalsIgnoreCase("activities.HomeActivity")) {
                                mPlaybackManager.handlePreviousPlayRequest(true);
                            } else {
                                mPlaybackManager.handlePreviousPlayRequest(true);
                            }
                        } else {
                            mPlaybackManager.handlePreviousPlayRequest(true);
                        }
                        EventBus.getDefault().postSticky(new EventBusMessageType(EventBusMessageType.EVENT_TYPE_PLAYLIST_PREVIOUS));
                        updateNotification();
                        break;

                    // Membership is checked first so a tap on a stale add button does not call
                    // addToFavorite again; the refresh then swaps in the remove button.
                    case NOTIFY_FAVOURITE_ADD:
                        if (mCurrentStationModel != null) {
                            if (!RadioApplication.getInstance().isCurrentStationInFavorite(mCurrentStationModel)) {
                                RadioApplication.getInstance().addToFavorite(mCurrentStationModel);
                            }
                            updateNotification();
                        }
                        break;

                    case NOTIFY_FAVOURITE_REMOVE:
                        // Same pattern as add: removeFromFavorite runs only for a favourite
                        // station, and the refresh swaps the button back to add.
                        if (mCurrentStationModel != null) {
                            if (RadioApplication.getInstance().isCurrentStationInFavorite(mCurrentStationModel)) {
                                RadioApplication.getInstance().removeFromFavorite(mCurrentStationModel);
                            }
                            updateNotification();
                        }
                        break;

                    case NOTIFY_DELETE:
                        // Stops with (false, true) and posts a sticky exit event; unlike the other
                        // actions, no updateNotification follows.
                        mPlaybackManager.handleStopRequest(false, true);
                        EventBus.getDefault().postSticky(new EventBusMessageType(EventBusMessageType.EVENT_TYPE_SERVICE_EXIT));
                        break;
                }
            }
        }

        public void setRegistered(boolean value) {
            isRegister = value;
        }

        public boolean isRegistered() {
            return isRegister;
        }
    }

}
