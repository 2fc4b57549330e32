/*
 * Listens for Bluetooth link broadcasts. A new connection is only logged, while the loss of any
 * device's link stops the app-wide local playback when the application holds one.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.media.service;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.RadioApplication;

public class BluetoothConnectionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            Log.i("BluetoothConnectionReceiver", "Device connected");
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            Log.i("BluetoothConnectionReceiver", "Device disconnected");

            // No check is made on which device disconnected, so any link drop stops playback.
            LocalPlayback mLocalPlayback = RadioApplication.getInstance().getLocalPlayback();
            if (mLocalPlayback != null) {
                Log.i("werwetretr", "BluetoothProfile plugged localPlayback");
                mLocalPlayback.stop(true, true);
            }

        }
    }
}
