package com.fenmelio.radio.app.fmradio.fm.am.worldfm.media.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

/**
 * Audio focus and the "audio becoming noisy" broadcast for LocalPlayback. Focus changes and the
 * noisy broadcast are reported to the registered AudioStateListener.
 */
public class AudioStateManager implements AudioManager.OnAudioFocusChangeListener {

    public interface AudioStateListener {
        void onAudioFocusRequested();

        void onAudioFocusGained();

        void onVolumeLoweringRequested();

        void onAudioFocusLoss();
    }

    private Context mContext;
    private AudioManager mAudioManager;
    private AudioFocusRequest mAudioFocusRequest;
    private AudioStateListener mListener;
    private boolean isNoisyListenerAttached = false;

    /**
     * Headphones were unplugged (or a Bluetooth headset dropped), so audio would go on through the
     * speaker. This is reported as a focus loss, which stops playback.
     */
    private final BroadcastReceiver mNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()) && mListener != null) {
                mListener.onAudioFocusLoss();
            }
        }
    };

    public AudioStateManager() {
    }

    /**
     * Called right after the constructor. Keeps the context and gets the AudioManager.
     */
    public void init(Context context) {
        this.mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void registerListener(AudioStateListener listener) {
        mListener = listener;
    }

    /**
     * Returns true when focus is granted.
     */
    public boolean requestAudioFocus() {
        if (mAudioFocusRequest == null) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            mAudioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(attributes)
                    .setOnAudioFocusChangeListener(this)
                    .build();
        }
        return mAudioManager.requestAudioFocus(mAudioFocusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandonAudioFocus() {
        if (mAudioFocusRequest != null) {
            mAudioManager.abandonAudioFocusRequest(mAudioFocusRequest);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (mListener == null)
            return;

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mListener.onAudioFocusGained();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mListener.onVolumeLoweringRequested();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                mListener.onAudioFocusLoss();
                break;
        }
    }

    public void registerNoiseReceiver() {
        if (!isNoisyListenerAttached) {
            mContext.registerReceiver(mNoisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            isNoisyListenerAttached = true;
        }
    }

    public void unregisterNoiseReceiver() {
        if (isNoisyListenerAttached) {
            mContext.unregisterReceiver(mNoisyReceiver);
            isNoisyListenerAttached = false;
        }
    }

    public boolean isNoisyListenerAttached() {
        return isNoisyListenerAttached;
    }

    /**
     * A new audio session id, or AudioManager.ERROR (-1) when none could be generated.
     */
    public int generateAudioId() {
        return mAudioManager.generateAudioSessionId();
    }
}
