/*
 * Wraps the default Bluetooth adapter. The constructor asks for the A2DP proxy, which arrives
 * later in BluetoothConnectionListener, and unregisterBluetoothServiceListener closes that proxy
 * if it has arrived. On a device without Bluetooth the adapter is null, and the constructor and
 * the first two methods then do nothing or report disabled.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.media.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class BluetoothManager {

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothConnectionListener bluetoothConnectionListener;

    public BluetoothManager(Context context) {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothConnectionListener = new BluetoothConnectionListener();
        if (bluetoothAdapter != null) {
            // The proxy is delivered asynchronously, so getProxy stays null until the listener's
            // callback has run.
            bluetoothAdapter.getProfileProxy(context, bluetoothConnectionListener, BluetoothProfile.A2DP);
        }
    }

    public void unregisterBluetoothServiceListener(Context context) {
        if (bluetoothAdapter != null) {
            BluetoothProfile proxy = bluetoothConnectionListener.getProxy();
            // A null proxy means the connection never completed, and nothing is closed.
            if (proxy != null) {
                bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, proxy);
            }
        }
    }

    public boolean isBluetoothEnabled() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public void openBluetoothSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, which
        // this intent does not set.
        context.startActivity(intent);
    }
}
