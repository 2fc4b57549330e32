/*
 * Connects the media session to the stream player. Session commands such as play, pause and stop
 * become handle…Request calls on the PlaybackListener, which take their station from
 * LocalDataHelper. The player reports state and metadata back through the Callback methods. These
 * publish PlaybackStateCompat and MediaMetadataCompat to the session and pass them to the
 * PlaybackServiceCallback, which drives the notification. Station artwork is loaded in the
 * background with Glide and merged in only if it still belongs to the newest metadata. The
 * constructor registers this object as the player's callback, and nothing reaches the service
 * until setPlaybackCallback has been called.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.media.service;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.RadioApplication;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.media.interfaces.PlaybackListener;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.LocalDataHelper;

import java.util.List;

public class PlaybackManager implements PlaybackListener.Callback {

    /**
     * Error code passed on when a state change carries no error, as onStop does when it reports a
     * pause.
     */
    public static final int PLAYBACK_ERROR_NONE = -1;
    /**
     * Created once in the constructor and returned by getMediaSessionCallback. Its handlers
     * forward to this manager's handle methods.
     */
    private MediaSessionCompat.Callback mMediaSessionCallback;
    private PlaybackListener mPlayback;
    /**
     * Null until setPlaybackCallback is called, so every use is null-checked.
     */
    private PlaybackServiceCallback mServiceCallback;

    /**
     * Last station logged as a successful play. Station ids are compared ignoring case, so a
     * repeated STATE_PLAYING for the same station neither logs again nor updates the recent list.
     */
    private Datum mPreviousModel;
    /**
     * Metadata of the latest image load. Only that load adds its image; an earlier one that ends
     * later is dropped.
     */
    private MediaMetadataCompat mLatestMetadata;
    private MediaSessionCompat mSession;
    /**
     * Used as the Glide context and to get the application context for analytics.
     */
    private MusicService musicService;

    @Override
    public void onCompletion() {

    }

    @Override
    public void onPlaybackStatusChanged(int state, boolean showNotification, boolean killService, int error) {
        if (state == PlaybackStateCompat.STATE_STOPPED && killService) {
            state = PlaybackStateCompat.STATE_STOPPED;
        } else if (state == PlaybackStateCompat.STATE_ERROR && killService) {
            state = PlaybackStateCompat.STATE_STOPPED;
        } else if (state == PlaybackStateCompat.STATE_STOPPED) {
            // The service keeps running, so the metadata stays but its album art is set to null in
            // a copy; the title and other fields are kept.
            try {
                MediaControllerCompat controllerCompat = mSession.getController();
                MediaMetadataCompat mediaMetadataCompat = controllerCompat.getMetadata();
                if (mediaMetadataCompat != null && mediaMetadataCompat.containsKey(MediaMetadataCompat.METADATA_KEY_ALBUM_ART)) {
                    MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder(mediaMetadataCompat);
                    builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, null);
                    if (mSession != null)
                        mSession.setMetadata(builder.build());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (state == PlaybackStateCompat.STATE_PLAYING) {
            try {
                final Datum model = LocalDataHelper.getInstance().getDefaultStation();
                // Logs only when the default station's id differs from the last logged one. For
                // example, a previous id "abc" and a new id "ABC" count as the same station, so
                // nothing is logged.
                if (model != null && (mPreviousModel == null || !mPreviousModel.getStId().equalsIgnoreCase(model.getStId())) && state != PlaybackStateCompat.STATE_BUFFERING) {
                    // The work runs 100 ms later on the Looper of the calling thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Set here so that later PLAYING reports for this station fail the
                                // id check above.
                                mPreviousModel = model;
                                RadioApplication.getInstance().updateRecent();
                                Bundle bundle = new Bundle();
                                bundle.putString("stationId", mPreviousModel.getStId());
                                FirebaseAnalytics.getInstance(musicService.getApplicationContext()).logEvent("play_success", bundle);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 100);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Available actions are read from the player at this moment. The position is fixed at 0
        // and the speed at 1, with the current elapsedRealtime as the update time.
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(getAvailableActions())
                .setState(state, 0L, 1, SystemClock.elapsedRealtime());

        onStateUpdate(stateBuilder.build(), showNotification, killService, error);

    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onMetadataUpdate(MediaMetadataCompat newMetadata) {

        if (newMetadata != null){

            boolean bitmapInsert = false;
            MediaMetadataCompat oldCompat = null;
            try {
                oldCompat = mSession.getController().getMetadata();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // TextUtils.equals treats two null media ids as equal, so two items without ids still
            // reuse the old art.
            if (oldCompat != null && TextUtils.equals(oldCompat.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID), newMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))) {
                if (oldCompat.containsKey(MediaMetadataCompat.METADATA_KEY_ALBUM_ART)) {

                    Bitmap oldBitMap = null;
                    try {
                        oldBitMap = oldCompat.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (oldBitMap != null) {
                        try {
                            // The display icon is copied as it is, even if the old metadata has
                            // none.
                            newMetadata = new MediaMetadataCompat.Builder(newMetadata)
                                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                                            oldCompat.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART))
                                    .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON,
                                            oldCompat.getBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON)).build();

                            showNotification(newMetadata);
                            mSession.setMetadata(newMetadata);
                            bitmapInsert = true;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }

            // Also reached when copying the old art failed, so the image is then loaded again.
            if (!bitmapInsert) addImageToMetadata(newMetadata);

        }
    }

    /**
     * The session must be non-null, because its metadata is cleared here so no stale art from an
     * earlier run is shown.
     */
    public PlaybackManager(MusicService musicService, MediaSessionCompat session, PlaybackListener playback) {
        this.musicService = musicService;
        this.mSession = session;
        mSession.setMetadata(null);
        this.mMediaSessionCallback = new MediaSessionCallback();
        this.mPlayback = playback;
        this.mPlayback.setCallback(this);
    }

    public void setPlaybackCallback(PlaybackServiceCallback serviceCallback) {
        this.mServiceCallback = serviceCallback;
    }

    /**
     * Publishes STATE_NONE to the session only. No notification or service callback follows.
     */
    public void resetState() {
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(getAvailableActions())
                .setState(PlaybackStateCompat.STATE_NONE, 0L, 1, SystemClock.elapsedRealtime());
        onStateUpdate(stateBuilder.build());
    }

    public PlaybackListener getPlayback() {
        return mPlayback;
    }

    public MediaSessionCompat.Callback getMediaSessionCallback() {
        return mMediaSessionCallback;
    }

    /**
     * The flags go straight to the player. The service receives clearNotification as its byUser
     * argument.
     */
    public void handleStopRequest(boolean showNotification, boolean clearNotification) {
        if (mPlayback != null)
            mPlayback.stop(showNotification, clearNotification);

        if (mServiceCallback != null)
            mServiceCallback.onPlaybackStop(clearNotification);
    }

    /**
     * Does nothing when there is no default station or its stream link is empty. onPlaybackStart
     * is still sent when there is no player.
     */
    public void handlePlayRequest() {
        Datum model = LocalDataHelper.getInstance().getDefaultStation();
        if (model != null && !TextUtils.isEmpty(model.getStLink())) {
            if (mPlayback != null)
                mPlayback.play(model);

            if (mServiceCallback != null)
                mServiceCallback.onPlaybackStart();
        }
    }


    /**
     * Moves one step forward in the current playlist, with no wrap-around. With 5 items and
     * position 4, the new position 5 is not below 5, so nothing happens. If the item at the new
     * position is not a Datum, the position still advances but the default station stays the same,
     * so that station is stopped and, when isPlayCommand is true, played again.
     */
    public void handleNextPlayRequest(boolean isPlayCommand) {
        List<Object> playlist = LocalDataHelper.getInstance().getCurrentPlaylist();
        int playableItem = LocalDataHelper.getInstance().getCurrentPlaylist().size();

        int position = LocalDataHelper.getInstance().getCurrentPosition() + 1;
        if (position < playableItem) {
            LocalDataHelper.getInstance().setCurrentPosition(position);
            if (playlist.get(position) instanceof Datum) {
                Datum model = (Datum) playlist.get(position);
                LocalDataHelper.getInstance().setDefaultStation(model);
            }

            Datum model = LocalDataHelper.getInstance().getDefaultStation();
            if (model != null && !TextUtils.isEmpty(model.getStLink())) {
                // The current stream is stopped, with the notification kept, before switching.
                // With isPlayCommand false, the new station is only selected.
                if (mPlayback != null && mPlayback.isPlaying())
                    mPlayback.stop(true, false);

                if (mPlayback != null && isPlayCommand) {
                    mPlayback.play(model);
                }
            }
        }
    }

    /**
     * Mirrors handleNextPlayRequest one step backward. From position 0 the new position is -1,
     * which fails the check, so nothing changes.
     */
    public void handlePreviousPlayRequest(boolean isPlayCommand) {
        List<Object> playlist = LocalDataHelper.getInstance().getCurrentPlaylist();
        int playableItem = LocalDataHelper.getInstance().getCurrentPlaylist().size();

        int position = LocalDataHelper.getInstance().getCurrentPosition() - 1;
        if (position > -1 && position < playableItem) {
            LocalDataHelper.getInstance().setCurrentPosition(position);

            if (playlist.get(position) instanceof Datum) {
                Datum model = (Datum) playlist.get(position);
                LocalDataHelper.getInstance().setDefaultStation(model);
            }

            Datum model = LocalDataHelper.getInstance().getDefaultStation();
            if (model != null && !TextUtils.isEmpty(model.getStLink())) {
                if (mPlayback != null && mPlayback.isPlaying())
                    mPlayback.stop(true, false);

                if (mPlayback != null && isPlayCommand) {
                    mPlayback.play(model);
                }
            }
        }
    }

    /**
     * Only acts while playing. The notification is cleared rather than kept.
     */
    public void stop() {
        if (mPlayback != null && mPlayback.isPlaying()) {
            mPlayback.stop(false, true);
        }
    }

    /**
     * Only publishes to the session. An exception from the session is printed and ignored.
     */
    private void onStateUpdate(PlaybackStateCompat playbackState) {
        try {
            if (mSession != null)
                mSession.setPlaybackState(playbackState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters here. The state is published first, then the session's active flag is set.
     * A STOPPED state is at once replaced on the session by STATE_NONE through resetState. The
     * service is still told the original STOPPED state object, not NONE.
     */
    private void onStateUpdate(PlaybackStateCompat playbackState, boolean showNotification, boolean killService, int error) {
        onStateUpdate(playbackState);
        checkPlayerState(playbackState.getState(), showNotification);

        if (playbackState.getState() == PlaybackStateCompat.STATE_STOPPED)
            resetState();

        if (mServiceCallback != null)
            mServiceCallback.onNotificationRequired(playbackState, showNotification, killService, error);
    }

    private void showNotification(MediaMetadataCompat mediaMetadataCompat){
        if (mServiceCallback != null)
            mServiceCallback.onMetadataUpdate(mediaMetadataCompat);
    }

    /**
     * On stop or pause, the session is made inactive only when no notification is to be shown.
     * Playing makes it active. Other states such as buffering leave the flag as it is.
     */
    private void checkPlayerState(int state, boolean showNotification) {
        if (state == PlaybackStateCompat.STATE_STOPPED || state == PlaybackStateCompat.STATE_PAUSED) {
            if (!showNotification) {
                if (mSession != null)
                    mSession.setActive(false);
            }
        } else if (state == PlaybackStateCompat.STATE_PLAYING) {
            if (mSession != null)
                mSession.setActive(true);
        }
    }

    /**
     * The metadata is published at once without artwork, and then the default station's image is
     * loaded. The Glide callbacks compare their metadata to mLatestMetadata by reference, so a
     * newer object with the same content still makes older loads count as stale.
     */
    private void addImageToMetadata(final MediaMetadataCompat mediaMetadataCompat){
        if (mSession != null && mediaMetadataCompat != null){

            mLatestMetadata = mediaMetadataCompat;
            showNotification(mediaMetadataCompat);
            mSession.setMetadata(mediaMetadataCompat);

            String imageUrl = null;
            try {
                if (LocalDataHelper.getInstance().getDefaultStation() != null)
                    imageUrl = LocalDataHelper.getInstance().getDefaultStation().getImage();
            }catch (Exception e){
                e.printStackTrace();
            }



            // With no image URL, the metadata stays without artwork.
            if (!TextUtils.isEmpty(imageUrl)){
                Glide.with(musicService).asBitmap().load(imageUrl).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {


                        // The same bitmap is used for both the album art and the display icon.
                        if (resource != null && mediaMetadataCompat == mLatestMetadata){

                            try {
                                MediaMetadataCompat mediaCompat = new MediaMetadataCompat.Builder(mediaMetadataCompat)
                                        .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, resource)
                                        .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, resource).build();

                                if (mSession != null) {

                                    if (mediaCompat != null) {
                                        showNotification(mediaCompat);
                                        mSession.setMetadata(mediaCompat);
                                    }
                                }

                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {

                        // error load image
                        try {

                            // On failure, the latest metadata is published again without artwork,
                            // so the notification still updates.
                            if (mSession != null && mediaMetadataCompat == mLatestMetadata) {
                                showNotification(mediaMetadataCompat);
                                mSession.setMetadata(mediaMetadataCompat);
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }

                });
            }

        }
    }

    /**
     * Play, play-from-media-id and play-from-search are always offered. Pause is added only while
     * the player reports playing. Stop is never set.
     */
    private long getAvailableActions() {
        long actions = PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH | PlaybackStateCompat.ACTION_PLAY;
        if (mPlayback == null) {
            return actions;
        }
        if (mPlayback.isPlaying()) {
            actions |= PlaybackStateCompat.ACTION_PAUSE;
        }
        return actions;
    }

    /**
     * Implemented by the service that owns this manager. Every call is optional, because
     * mServiceCallback may be null.
     */
    public interface PlaybackServiceCallback {

        void onPlaybackStart();

        void onNotificationRequired(PlaybackStateCompat state, boolean showNotification, boolean killService, int error);

        void onPlaybackStop(boolean byUser);

         void onMetadataUpdate(MediaMetadataCompat mediaMetadataCompat);
    }

    /**
     * Translates transport controls into this manager's request methods.
     */
    class MediaSessionCallback extends MediaSessionCompat.Callback {

        @Override
        public void onPlay() {
            super.onPlay();
            handlePlayRequest();
        }

        @Override
        public void onPause() {
            super.onPause();
            // A pause is handled as a stop that keeps the notification shown.
            handleStopRequest(true, false);
        }

        @Override
        public void onStop() {
            super.onStop();

            // When a LocalPlayback is idle, is not trying to play and still has a live
            // notification, the stop is reported as a pause with killService true and no
            // notification. That path makes the session inactive and passes killService to the
            // service. In every other case playback stops and the notification is cleared.
            if (getPlayback() != null && getPlayback() instanceof LocalPlayback &&
                    !getPlayback().isPlaying() && !getPlayback().isPlayAttempting() && getPlayback().isNotificationAlive()) {
                onPlaybackStatusChanged(PlaybackStateCompat.STATE_PAUSED, false, true, PLAYBACK_ERROR_NONE);
            } else {
                handleStopRequest(false, true);
            }
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            super.onPlayFromMediaId(mediaId, extras);
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            super.onPlayFromSearch(query, extras);

        }
    }
}
