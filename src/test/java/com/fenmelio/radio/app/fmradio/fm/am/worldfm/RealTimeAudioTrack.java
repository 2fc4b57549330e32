package com.fenmelio.radio.app.fmradio.fm.am.worldfm;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The device's audio output, which the host leaves out: Robolectric's AudioTrack reports every frame
 * as played the moment it is written, so ExoPlayer would play a whole stream at once and end it.
 * Here the playback head moves on while the track is playing, at the track's sample rate, by the
 * time that passes on the main looper's clock but never faster than real time (a long idle of the
 * clock, as for a timer, does not play the stream out).
 */
@Implements(AudioTrack.class)
public class RealTimeAudioTrack extends ShadowAudioTrack {

    @RealObject
    private AudioTrack mTrack;
    private double mPlayedFrames;
    private long mLastClockMs = -1;
    private long mLastRealNs;

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        long clockMs = SystemClock.uptimeMillis();
        long realNs = System.nanoTime();
        if (mLastClockMs >= 0 && mTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            double seconds = Math.min(clockMs - mLastClockMs, (realNs - mLastRealNs) / 1e6) / 1000.0;
            mPlayedFrames += Math.max(0, seconds) * mTrack.getSampleRate();
        }
        mLastClockMs = clockMs;
        mLastRealNs = realNs;
        mPlayedFrames = Math.min(mPlayedFrames, super.getPlaybackHeadPosition());
        return (int) mPlayedFrames;
    }

    @Implementation
    @Override
    protected void flush() {
        super.flush();
        mPlayedFrames = 0;
    }
}
