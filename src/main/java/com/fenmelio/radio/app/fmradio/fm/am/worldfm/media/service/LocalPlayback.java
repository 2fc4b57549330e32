/*
 * Plays internet radio station streams through one ExoPlayer at a time and reports playback state
 * and metadata to a Callback. A play stops any current stream and requests audio focus through
 * AudioStateManager. It then builds the player if needed, resolves .pls links first, sets the
 * stream, holds a Wi-Fi lock and attaches equalizer, bass boost and reverb effects to the player's
 * audio session. ExoPlayer calls back into this same object as its listener, which maps buffering,
 * ready, ended and error events to PlaybackStateCompat states. Stopping, ending and focus loss
 * release the player, lock and effects together, so the next play builds a fresh player.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.media.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.gson.Gson;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.RadioApplication;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.equalizer.EqualizerModel;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.equalizer.EqualizerSettings;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.equalizer.Settings;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.media.interfaces.PlaybackListener;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.server.GetStreamingUrl;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.LocalDataHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.PreferenceHelper;

import java.util.LinkedList;

public class LocalPlayback implements PlaybackListener, Player.Listener {

    /**
     * Passed as the error argument of updatePlayerState whenever a state change carries no error;
     * errors pass 201 instead.
     */
    public static final int PLAYBACK_ERROR_NONE = -1;
    // The volume we set the media player to when we lose audio focus, but are allowed to reduce
    // the volume instead of stopping playback.
    private static final float VOLUME_DUCK = 0.2f;
    private Context mContext;
    /**
     * Set once audio focus is granted for a play and cleared only when the player is released;
     * while set, isPlaying reports true even before the stream has buffered.
     */
    private boolean mPlayOnFocusGain;
    private Callback mCallback;
    private Equalizer equalizer;
    private BassBoost bassBoost;
    private PresetReverb presetReverb;
    private AudioStateManager mAudioStateManager;
    private ExoPlayer mediaPlayer;
    /**
     * Only reset to false, when buffering starts; while true, an ended stream keeps audio focus
     * instead of abandoning it.
     */
    private boolean isAfterTransientLoss = false;
    /**
     * The station asked for by the latest play; it becomes currentStationModel only once the
     * player starts buffering it, so metadata and the focus-regain replay refer to a station that
     * began loading.
     */
    private Datum stationToBePlayedModel;
    private Datum currentStationModel;
    private final WifiManager.WifiLock mWifiLock;
    private String mSongTitle = "";
    /**
     * showNotification and shouldKill are handed to every updatePlayerState callback; play sets
     * them to true and false, stop to its two arguments.
     */
    private boolean showNotification;
    private boolean shouldKill;
    /**
     * Tells getState whether a null player means never created (STATE_NONE) or released
     * (STATE_STOPPED); set on release and not cleared afterwards.
     */
    private boolean mExoPlayerNullIsStopped = false;

    public LocalPlayback(Context context) {
        this.mContext = context;

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Held from setStream until releaseResources so the Wi-Fi radio stays on while streaming.
        mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "uAmp_lock");

        this.mAudioStateManager = new AudioStateManager();
        mAudioStateManager.init(context);
        mAudioStateManager.registerListener(new AudioStateManager.AudioStateListener() {
            @Override
            public void onAudioFocusRequested() {
                mAudioStateManager.requestAudioFocus();
                mAudioStateManager.unregisterNoiseReceiver();
            }

            @Override
            public void onAudioFocusGained() {
                // Replays the station that last reached buffering, not the latest request; if none
                // has buffered yet, play receives null and only stops whatever is running.
                play(currentStationModel);
            }

            @Override
            public void onVolumeLoweringRequested() {
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(VOLUME_DUCK);
                }
            }

            @Override
            public void onAudioFocusLoss() {
                // Focus loss stops and releases the player, and STOPPED is reported even if
                // nothing was playing.
                if (isPlaying() || isPlayAttempting()) {
                    stopMediaPlayer();
                }

                updatePlayerState(PlaybackStateCompat.STATE_STOPPED, PLAYBACK_ERROR_NONE);
            }
        });

        try {
            // The session id is shared through RadioApplication only when generation did not
            // return AudioManager.ERROR; an exception leaves it unset without aborting
            // construction.
            int sessionId = mAudioStateManager.generateAudioId();
            if (sessionId != AudioManager.ERROR) {
                RadioApplication.getInstance().setAudioSessionId(sessionId);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showNotification = false;
        shouldKill = false;

    }

    @Override
    public int getState() {
        if (mediaPlayer == null) {
            return mExoPlayerNullIsStopped ? PlaybackStateCompat.STATE_STOPPED : PlaybackStateCompat.STATE_NONE;
        }

        switch (mediaPlayer.getPlaybackState()) {
            case ExoPlayer.STATE_BUFFERING:
                return PlaybackStateCompat.STATE_BUFFERING;
            case ExoPlayer.STATE_READY:
                // Ready maps to playing only with playWhenReady set; idle and ended both read as
                // PAUSED, so a stopped but unreleased player never reports STOPPED here.
                return mediaPlayer.getPlayWhenReady() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
            case ExoPlayer.STATE_IDLE:
            case ExoPlayer.STATE_ENDED:
                return PlaybackStateCompat.STATE_PAUSED;
            default:
                return PlaybackStateCompat.STATE_NONE;
        }
    }

    @Override
    public void start() {

    }

    /**
     * Always false; this method and the empty start, pause, setState and media id methods do
     * nothing for this player, and getCurrentMediaId returns null.
     */
    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public boolean isPlaying() {
        // The focus flag is checked first, so a play counts as playing from the moment focus was
        // granted, even while the player is idle or buffering.
        if (mPlayOnFocusGain) {
            return true;
        }

        return mediaPlayer != null && mediaPlayer.getPlayWhenReady();
    }

    @Override
    public boolean isPlayAttempting() {
        // Buffering is the only state counted as an attempt; a prepared but idle stream is not.
        return mediaPlayer != null && mediaPlayer.getPlaybackState() == ExoPlayer.STATE_BUFFERING;
    }

    @Override
    public void stop(boolean notifyListeners, boolean kill) {
        // Stored before stopping so every state update sent during the stop carries them.
        showNotification = notifyListeners;
        shouldKill = kill;
        try {

            // With kill, STOPPED is always reported; without it, only when something was playing
            // or buffering, so a plain stop on an idle player sends no update.
            if (kill) {
                if (isPlaying() || isPlayAttempting()) {
                    stopMediaPlayer();
                }

                updatePlayerState(PlaybackStateCompat.STATE_STOPPED, PLAYBACK_ERROR_NONE);

            } else {
                if (isPlayAttempting() || isPlaying()) {
                    stopMediaPlayer();
                    updatePlayerState(PlaybackStateCompat.STATE_STOPPED, PLAYBACK_ERROR_NONE);
                }
            }

            giveUpAudioFocus();

        } catch (Exception e) {
            // Any failure still forces a release and a STOPPED report, but audio focus is not
            // abandoned on this path.
            e.printStackTrace();
            stopMediaPlayer();
            updatePlayerState(PlaybackStateCompat.STATE_STOPPED, PLAYBACK_ERROR_NONE);
        }

    }

    @Override
    public void play(Datum stationToBePlayedModel) {
        // Play always shows the notification and clears kill, and drops the previous song title so
        // it is not shown against the new station.
        showNotification = true;
        shouldKill = false;

        mSongTitle = "";

        // An active or buffering stream is released first, so each play starts on a new player.
        if (isPlaying() || isPlayAttempting()) {
            stopMediaPlayer();
        }

        this.stationToBePlayedModel = stationToBePlayedModel;

        // A null station leaves stationToBePlayedModel null and nothing more happens after the
        // stop.
        if (stationToBePlayedModel != null) {
            playFromMediaPlayer();
        }
    }

    @Override
    public void pause(boolean notify) {
    }

    @Override
    public void setState(int state) {
    }

    @Override
    public boolean isNotificationAlive() {
        return showNotification;
    }

    @Override
    public void setCallback(final Callback callback) {
        this.mCallback = callback;
    }

    @Override
    public String getCurrentMediaId() {
        return null;
    }

    @Override
    public void setCurrentMediaId(String mediaId) {

    }

    @Override
    public void onPlaybackStateChanged(@Player.State final int playbackState) {
        switch (playbackState) {
            case Player.STATE_IDLE: {
                // Idle is forwarded with getState(), which reads as PAUSED, with notification on
                // and kill off, ignoring the flags stored by play or stop and skipping the noise
                // receiver handling in updatePlayerState.
                if (mCallback != null)
                    mCallback.onPlaybackStatusChanged(getState(), true, false, PLAYBACK_ERROR_NONE);

                break;
            }
            case Player.STATE_READY: {
                // Ready without playWhenReady sends nothing.
                if (mediaPlayer.getPlayWhenReady()) {
                    updatePlayerState(PlaybackStateCompat.STATE_PLAYING, PLAYBACK_ERROR_NONE);
                    getMetadata();
                }

                break;
            }
            case Player.STATE_ENDED: {
                // Ended releases the player, lock and effects before STOPPED is reported and
                // onCompletion is called.
                releaseResources(true);

                updatePlayerState(PlaybackStateCompat.STATE_STOPPED, PLAYBACK_ERROR_NONE);

                if (!isAfterTransientLoss) {
                    giveUpAudioFocus();
                }

                if (mCallback != null)
                    mCallback.onCompletion();

                break;
            }
            case Player.STATE_BUFFERING: {
                isAfterTransientLoss = false;

                // Buffering is where the requested station becomes the current one, so the
                // metadata sent next names it.
                currentStationModel = stationToBePlayedModel;

                updatePlayerState(PlaybackStateCompat.STATE_BUFFERING, PLAYBACK_ERROR_NONE);
                updatePlayerMetadata();

                break;

            }

        }
    }

    /**
     * On player error
     */

    @Override
    public void onPlayerError(PlaybackException e) {

        // For the five listed codes the message uses the code's name, e.g. a connection timeout
        // gives "ExoPlayer error ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT"; any other code keeps
        // the whole exception text after "Unknown: ".
        String extraInfo = "Unknown: " + e;

        if (e.errorCode == PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS) {
            extraInfo = e.getErrorCodeName();

        } else if (e.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED) {
            extraInfo = e.getErrorCodeName();

        } else if (e.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT) {
            extraInfo = e.getErrorCodeName();

        } else if (e.errorCode == PlaybackException.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE) {
            extraInfo = e.getErrorCodeName();
        } else if (e.errorCode == PlaybackException.ERROR_CODE_TIMEOUT) {
            extraInfo = e.getErrorCodeName();

        }

        // The player is not stopped here; the error state is reported with code 201 and the
        // callback decides what follows.
        updatePlayerState(PlaybackStateCompat.STATE_ERROR, 201);

        if (mCallback != null) {
            mCallback.onError("ExoPlayer error " + extraInfo);
        }


    }

    @Override
    public void onPlayerErrorChanged(PlaybackException error) {

    }


    @Override
    public void onMediaMetadataChanged(MediaMetadata metadata) {

        // Joins title, genre and station with " - ", skipping empty parts: title "Song", genre
        // "Pop" and an empty station give "Song - Pop". Without a title the song text is cleared
        // even if genre or station are set.
        if (metadata.title != null) {
            mSongTitle = metadata.title.toString();
            if (metadata.genre != null && metadata.genre.length() != 0) {
                mSongTitle += " - " + metadata.genre;
            }
            if (metadata.station != null && metadata.station.length() != 0) {
                mSongTitle += " - " + metadata.station;
            }
        } else {
            mSongTitle = "";
        }

        updatePlayerMetadata();
    }

    private void getMetadata() {
        // Sends station metadata with the current song title when playback becomes ready; later
        // titles arrive through onMediaMetadataChanged.
        updatePlayerMetadata();
        if (mediaPlayer != null) {
            mediaPlayer.getMediaMetadata();
            updatePlayerMetadata();
        }
    }

    private void updatePlayerState(int state, int error) {
        try {
            if (mCallback != null) {
                mCallback.onPlaybackStatusChanged(state, showNotification, shouldKill, error);
            }

            // The noise receiver is registered from CONNECTING, reported right after the stream is
            // prepared, and kept through PLAYING; every other state removes it if attached.
            if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_CONNECTING) {
                if (mAudioStateManager != null)
                    this.mAudioStateManager.registerNoiseReceiver();
            } else if (mAudioStateManager != null && this.mAudioStateManager.isNoisyListenerAttached()) {
                this.mAudioStateManager.unregisterNoiseReceiver();
            }
        } catch (Exception e) {
            // Exceptions from the callback or receiver calls are printed and swallowed, so a
            // failing listener does not interrupt the caller.
            e.printStackTrace();
        }
    }

    private void updatePlayerMetadata() {
        // Nothing is sent before the first buffering sets currentStationModel or while no callback
        // is set.
        if (mCallback != null && currentStationModel != null) {
            // The station id becomes the media id and the station name both titles; the song text
            // is added as subtitle and artist only when non-empty.
            MediaMetadataCompat.Builder metaData = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, currentStationModel.getStId())
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, currentStationModel.getName())
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentStationModel.getName());
            if (!TextUtils.isEmpty(mSongTitle)) {
                metaData.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, mSongTitle);
                metaData.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, mSongTitle);
            }
            mCallback.onMetadataUpdate(metaData.build());
        }
    }

    private void callEqualizer(ExoPlayer player) {

        try {

            // The effects attach to the player's own session, and that id is also stored in
            // LocalDataHelper; each effect is created with priority 0.
            int sessionId = player.getAudioSessionId();
            LocalDataHelper.getInstance().setEqualizerSessionID(sessionId);

            equalizer = new Equalizer(0, sessionId);
            bassBoost = new BassBoost(0, sessionId);
            presetReverb = new PresetReverb(0, sessionId);

            equalizer.setEnabled(true);
            // The player was already prepared in setStream; prepare runs again after the effects
            // are created.
            player.prepare();

            // Any exception while loading saved settings, such as fewer saved band positions than
            // the device has bands, lands in the catch below and ends playback.
            loadEqualizerSettings();


        } catch (Exception e) {
            e.printStackTrace();
            // The player is released and cleared as on a stop, and the failure is reported as a
            // player error is.
            releaseResources(true);
            updatePlayerState(PlaybackStateCompat.STATE_ERROR, 201);

        }


    }

    private void loadEqualizerSettings() {

        // Effects are configured only when the active flag is set and a saved JSON string exists;
        // active with an empty string leaves the equalizer enabled at its defaults and bass boost
        // and reverb untouched.
        if (PreferenceHelper.getInstance().getCheckIfActive()) {

            if (!PreferenceHelper.getInstance().getEqualizerStatus().isEmpty()) {

                Gson gson = new Gson();
                // The saved values are copied both into a new EqualizerModel and into Settings'
                // static fields, which also marks the equalizer enabled and reloaded.
                EqualizerSettings setting = gson.fromJson(PreferenceHelper.getInstance().getEqualizerStatus(), EqualizerSettings.class);
                EqualizerModel equalizerModel = new EqualizerModel();

                equalizerModel.setBassStrength(setting.bassStrength);
                equalizerModel.setPresetPos(setting.presetPos);
                equalizerModel.setReverbPreset(setting.reverbPreset);
                equalizerModel.setSeekbarpos(setting.seekbarpos);

                Settings.isEqualizerEnabled = true;
                Settings.isEqualizerReloaded = true;
                Settings.bassStrength = setting.bassStrength;
                Settings.presetPos = setting.presetPos;
                Settings.reverbPreset = setting.reverbPreset;
                Settings.seekbarpos = setting.seekbarpos;
                Settings.equalizerModel = equalizerModel;

                bassBoost.setEnabled(true);
                // Built from the current properties string so only strength changes before it is
                // applied; setStrength then sets the same value again.
                BassBoost.Settings bassBoostSetting = new BassBoost.Settings(bassBoost.getProperties().toString());
                bassBoostSetting.strength = setting.bassStrength;
                bassBoost.setProperties(bassBoostSetting);
                bassBoost.setStrength(setting.bassStrength);
                Settings.equalizerModel.setBassStrength(setting.bassStrength);
                presetReverb.setPreset(setting.reverbPreset);
                presetReverb.setEnabled(true);

                // Band i takes Settings.seekbarpos[i] cast to short for every band the device
                // equalizer reports, so the array needs at least that many entries.
                for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
                    equalizer.setBandLevel(i, (short) Settings.seekbarpos[i]);
                }


            }

        } else {

            // When inactive, all three effects are disabled but stay attached until
            // releaseResources.
            equalizer.setEnabled(false);
            bassBoost.setEnabled(false);
            presetReverb.setEnabled(false);

            Log.i("loadEqualizerSettings", "loadEqualizerSettings: no");


        }

    }

    private void playFromMediaPlayer() {
        // If focus is refused, nothing is played and no state is reported.
        if (mAudioStateManager.requestAudioFocus()) {
            mPlayOnFocusGain = true;

            if (mediaPlayer == null) {

                // Built only when none exists; this object is its listener, so state, metadata and
                // error events come back here.
                mediaPlayer = new ExoPlayer.Builder(mContext).build();

                mediaPlayer.addListener(this);
            }

            try {
                // Any link containing ".pls" is resolved asynchronously, and only the first URL
                // returned is played. If it cancels, fails or returns an empty list, no stream is
                // set, and neither is it once a later play or stop has released this player.
                if (stationToBePlayedModel.getStLink().contains(".pls")) {
                    final ExoPlayer player = mediaPlayer;
                    new GetStreamingUrl(stationToBePlayedModel.getStLink(), new GetStreamingUrl.CallBack() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onComplete(LinkedList<String> urlList) {
                            if (player == mediaPlayer && urlList != null && urlList.size() != 0 && urlList.get(0) != null && urlList.get(0).length() != 0) {
                                setStream(urlList.get(0));
                            }

                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError() {

                        }
                    });

                } else {
                    setStream(stationToBePlayedModel.getStLink());
                }



            } catch (Exception e) {
                // Exceptions while starting, such as a station with a null link, are printed and
                // no state change is reported.
                e.printStackTrace();
            }


        }
    }

    private void setStream(String url) {
        // Null or empty URLs are ignored, as is a player released in the meantime.
        if (url != null && url.length() != 0) {

            if (mediaPlayer != null) {

                // The item is set and prepared with playWhenReady on, then the lock is taken,
                // CONNECTING reported and the effects attached.
                mediaPlayer.setMediaItem(MediaItem.fromUri(Uri.parse(url)));

                mediaPlayer.prepare();
                mediaPlayer.setPlayWhenReady(true);

                // Wi-Fi locks are reference-counted by default, so acquiring only when not held
                // keeps the single release in releaseResources enough.
                if (!mWifiLock.isHeld()) {
                    mWifiLock.acquire();
                }

                updatePlayerState(PlaybackStateCompat.STATE_CONNECTING, PLAYBACK_ERROR_NONE);

                callEqualizer(mediaPlayer);

            }

        }
    }

    /**
     * Stopping is a full release: the player, Wi-Fi lock and effects are freed and the focus flag
     * cleared.
     */
    private void stopMediaPlayer() {
        releaseResources(true);

        if (mediaPlayer != null) {
            mediaPlayer.setPlayWhenReady(false);
            mediaPlayer.stop();
            mediaPlayer.removeListener(this);
        }
    }

    private void releaseResources(boolean releaseMediaPlayer) {
        // With false only the lock and effects are freed and the player is kept; every caller here
        // passes true.
        if (releaseMediaPlayer) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer.removeListener(this);
                mediaPlayer = null;
                // A null player now reads as stopped, and clearing the focus flag makes isPlaying
                // fall back to the player.
                mExoPlayerNullIsStopped = true;
                mPlayOnFocusGain = false;
            }
        }

        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }

        // Effects are released but their fields keep the old objects until the next setStream
        // replaces them.
        if (equalizer != null) {
            equalizer.release();
        }
        if (bassBoost != null) {
            bassBoost.release();
        }

        if (presetReverb != null) {
            presetReverb.release();
        }


    }

    private void giveUpAudioFocus() {
        // While buffering, focus is kept, so a stop or end during buffering does not abandon it.
        if (isPlayAttempting())
            return;

        mAudioStateManager.abandonAudioFocus();

    }

}
