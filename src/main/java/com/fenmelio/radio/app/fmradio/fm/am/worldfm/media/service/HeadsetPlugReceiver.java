package com.fenmelio.radio.app.fmradio.fm.am.worldfm.media.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.RadioApplication;

/**
 * Stops playback when a wired headset is unplugged, the same way BluetoothConnectionReceiver does
 * when a Bluetooth device disconnects.
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // HEADSET_PLUG is sticky: registering delivers the current state at once, which is not an
        // unplug.
        if (isInitialStickyBroadcast())
            return;

        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) && intent.getIntExtra("state", -1) == 0) {
            // Playback may not exist yet, so this guards against null.
            LocalPlayback mLocalPlayback = RadioApplication.getInstance().getLocalPlayback();
            if (mLocalPlayback != null) {
                mLocalPlayback.stop(true, true);
            }
        }
    }
}
