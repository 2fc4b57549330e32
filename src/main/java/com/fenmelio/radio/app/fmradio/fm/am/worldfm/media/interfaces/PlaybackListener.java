/*
 * Declares a playback controller contract that can start, play a station, pause, stop, report
 * whether it is connected or playing, expose and set an integer state, and track the current media
 * id. Status changes, completion, errors and metadata updates flow back to the caller through the
 * nested Callback registered with setCallback.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.media.interfaces;

import android.support.v4.media.MediaMetadataCompat;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;

public interface PlaybackListener {

    void start();

    void stop(boolean showNotification,boolean killService);

    void play(Datum stationModel);

    void pause(boolean showNotification);

    boolean isConnected();

    boolean isPlaying();

    int getState();

    boolean isPlayAttempting();

    void setState(int state);

    void setCallback(Callback callback);

    void setCurrentMediaId(String mediaId);

    boolean isNotificationAlive();

    String getCurrentMediaId();

    interface Callback {


        void onPlaybackStatusChanged(int state, boolean showNotification, boolean killService,int errorCode);

        void onCompletion();

        void onError(String error);

        void onMetadataUpdate(MediaMetadataCompat metadata);

    }

}
