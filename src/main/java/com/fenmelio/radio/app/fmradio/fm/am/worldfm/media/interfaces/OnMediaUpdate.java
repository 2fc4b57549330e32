/*
 * Declares a listener that receives media session metadata changes and playback state changes as
 * separate callbacks.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.media.interfaces;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

public interface OnMediaUpdate {

    void onMetadataUpdate(MediaMetadataCompat mediaMetadata);

    void onPlaybackStateUpdate(PlaybackStateCompat state);
}
