/*
 * Base activity that connects to MusicService through a MediaBrowserCompat, then turns the session
 * token into a MediaControllerCompat registered for the activity. Playback state and metadata
 * changes from that controller go to one OnMediaUpdate listener set through
 * setPlayerUpdateListener. The listener also gets the current state when it is attached after
 * connection, or when the connection finishes after it was attached. The browser connects in
 * onStart and stays connected until onDestroy, which also unregisters the callback. Subclasses can
 * query playback through isPlaying, isStopped and isMediaControllerConnected.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities;

import android.app.SearchManager;
import android.content.ComponentName;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.BaseActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.media.interfaces.OnMediaUpdate;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.media.service.MusicService;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.AppKillBroadcastReceiver;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.RegularMethod;

public class MediaPlayerActivity extends BaseActivity{

    private MediaBrowserCompat mMediaBrowserCompat;
    private MediaControllerCompat mediaController;
    private OnMediaUpdate playerUpdate;
    /**
     * Set to true on the first successful connection and never reset to false in this class.
     */
    private boolean isConnected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // The browser is created once and reused. onStart connects only when it is not already
            // connected, because onStop leaves the connection open.
            if (mMediaBrowserCompat == null) {
                mMediaBrowserCompat = new MediaBrowserCompat(this, new ComponentName(MediaPlayerActivity.this, MusicService.class),
                        connectionCallback, null);
            }
            if (!mMediaBrowserCompat.isConnected()) {
                mMediaBrowserCompat.connect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        RegularMethod.startBackgroundService(this,getSupportFragmentManager());
    }

    @Override
    public void onPause() {
        super.onPause();
        RegularMethod.stopBackgroundService(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The controller registered in onConnected is looked up again here so the callback is
        // removed before the browser is disconnected.
        if (MediaControllerCompat.getMediaController(this) != null) {
            MediaControllerCompat.getMediaController(this).unregisterCallback(callback);
        }
        if (mMediaBrowserCompat != null && mMediaBrowserCompat.isConnected()) {
            mMediaBrowserCompat.disconnect();
        }
        OneTimeWorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(AppKillBroadcastReceiver.class).build();
        WorkManager.getInstance(this).enqueue(myWorkRequest);
        Log.d("background", "....................triggerNotification.");
    }

    public boolean isPlaying() {
        boolean isPlaying = false;
        if (MediaControllerCompat.getMediaController(this) != null
                && MediaControllerCompat.getMediaController(MediaPlayerActivity.this).getPlaybackState() != null) {
            int state = MediaControllerCompat.getMediaController(MediaPlayerActivity.this)
                    .getPlaybackState().getState();
            // Buffering and connecting count as playing, so a stream that is still starting
            // reports true. A missing controller or state reports false.
            if (state == PlaybackStateCompat.STATE_PLAYING
                    || state == PlaybackStateCompat.STATE_BUFFERING || state == PlaybackStateCompat.STATE_CONNECTING) {
                isPlaying = true;
            }
        }
        return isPlaying;
    }

    public boolean isStopped() {
        // Any exception, such as when no controller has been set on the activity yet, is caught
        // and reported as not stopped.
        try {
            PlaybackStateCompat state = MediaControllerCompat.getMediaController(MediaPlayerActivity.this).getPlaybackState();
            if (state != null && state.getState() == PlaybackStateCompat.STATE_STOPPED) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isMediaControllerConnected() {
        return isConnected;
    }

    public void setPlayerUpdateListener(OnMediaUpdate playerUpdate) {
        try {
            this.playerUpdate = playerUpdate;
            // A listener attached after connection gets the current state and metadata at once,
            // unless playback is stopped.
            if (this.playerUpdate != null && mediaController != null && !isStopped()) {
                this.playerUpdate.onPlaybackStateUpdate(mediaController.getPlaybackState());
                this.playerUpdate.onMetadataUpdate(mediaController.getMetadata());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            try {
                isConnected = true;
                // An existing controller is kept across reconnects. The callback and the activity
                // registration are still redone on each connection.
                if (mediaController == null)
                    mediaController = new MediaControllerCompat(MediaPlayerActivity.this, mMediaBrowserCompat.getSessionToken());
                mediaController.registerCallback(callback);
                MediaControllerCompat.setMediaController(MediaPlayerActivity.this, mediaController);
                // A missing playback state is treated as STATE_NONE, which is the only state in
                // which a play-from-search intent is acted on.
                int pbState = mediaController.getPlaybackState() == null ? PlaybackStateCompat.STATE_NONE : mediaController.getPlaybackState().getState();
                // A search query is played only when nothing is playing yet, the activity is not
                // finishing and it was launched with the play-from-search action, so a reconnect
                // while already playing does not restart playback.
                if (pbState == PlaybackStateCompat.STATE_NONE && !isFinishing() && getIntent() != null &&
                        !TextUtils.isEmpty(getIntent().getAction()) && getIntent().getAction().equals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH)) {
                    String query = getIntent().getExtras().getString(SearchManager.QUERY);
                    if (!TextUtils.isEmpty(query)) {
                        mediaController.getTransportControls().playFromSearch(query, getIntent().getExtras());
                    }
                }
                // This delivers the state to a listener set before the connection was ready,
                // matching what setPlayerUpdateListener does for one set afterwards.
                if (playerUpdate != null && !isStopped()) {
                    playerUpdate.onPlaybackStateUpdate(mediaController.getPlaybackState());
                    playerUpdate.onMetadataUpdate(mediaController.getMetadata());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private MediaControllerCompat.Callback callback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(final PlaybackStateCompat state) {
            // Each update is posted to a Handler on the current thread's looper, so the listener
            // gets it on a later pass. A null state or metadata is dropped.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (playerUpdate != null && state != null)
                        playerUpdate.onPlaybackStateUpdate(state);
                }
            });
        }

        @Override
        public void onMetadataChanged(final MediaMetadataCompat metadata) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (playerUpdate != null && metadata != null)
                        playerUpdate.onMetadataUpdate(metadata);
                }
            });
        }

        @Override
        public void onSessionDestroyed() {
        }
    };

}
