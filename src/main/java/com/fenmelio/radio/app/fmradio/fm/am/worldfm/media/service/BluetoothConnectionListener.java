/*
 * Receives the A2DP profile proxy that BluetoothManager asks the adapter for. A connected proxy is
 * kept so BluetoothManager can close it later, and the loss of the A2DP service stops the app-wide
 * local playback. Other profiles are ignored in both callbacks.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.media.service;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.RadioApplication;

public class BluetoothConnectionListener implements BluetoothProfile.ServiceListener {

    /* A2DP proxy handed over by the adapter, needed to close it again */
    private BluetoothProfile mProxy;

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (profile == BluetoothProfile.A2DP) {
            mProxy = proxy;
            // The cast value is only used for logging.
            BluetoothA2dp mA2dp = (BluetoothA2dp) proxy;
            Log.i("werwetretr", "A2DP service connected111");


            Log.i("65u65u6", "onServiceConnected: "+mA2dp);
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
        if (profile == BluetoothProfile.A2DP) {
            // Playback is stopped only when the application holds a LocalPlayback object;
            // otherwise only the log line runs.
            LocalPlayback mLocalPlayback = RadioApplication.getInstance().getLocalPlayback();
            if (mLocalPlayback != null) {
                Log.i("HeadsetPlugReceiver", "BluetoothProfile unplugged localPlayback");
                mLocalPlayback.stop(true, true);
            }
            Log.i("werwetretr", "A2DP service disconnected");
        }
    }

    /**
     * Returns null until onServiceConnected has stored an A2DP proxy.
     */
    public BluetoothProfile getProxy() {
        return mProxy;
    }
}
