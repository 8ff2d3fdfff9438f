/*
 * Applies Bluetooth adapter state changes to the shared MyApplication state: when the adapter goes
 * off it stops scanning on a background task, stops the accelerometer and resets the motion
 * detector; when it comes on it restarts scanning if BLE is present and, with the screen off,
 * restarts motion detection.
 */
package com.talronor.wszystko;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BluetoothStateReceiver extends BroadcastReceiver {
    final MyApplication app;

    BluetoothStateReceiver(MyApplication app) {
        this.app = app;
    }

    /**
     * stateCode 10 (off) takes the shutdown branch and 12 (on) the restart branch; the turning
     * states and the -1 default when the extra is absent change nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only this action matters; MyApplication registers the receiver for it alone.
        if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
            int stateCode = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1);
            if (stateCode == BluetoothAdapter.STATE_OFF) {
                if (this.app.locationClientActive) {
                    this.app.beaconScanner.releaseService();
                }

                if (this.app.scanning) {
                    // The task clears the scanning flag only after stopScanning returns.
                    new DisableScanTask(this.app).execute();
                }

                if (this.app.sensorListening) {
                    this.app.stopSensors();
                }

                this.app.motionHandler.reset();
            } else if (stateCode == BluetoothAdapter.STATE_ON) {
                if (this.app.locationClientActive) {
                    this.app.beaconScanner.releaseService();
                }

                // The scanning check avoids starting a second scan.
                if (!this.app.scanning && this.app.hasBleFeature()) {
                    new EnableScanTask(this.app).execute();
                }

                // With the screen off, motion decides scanning, so the detector is reset before
                // the accelerometer is registered again.
                if (!this.app.screenOn) {
                    this.app.motionHandler.reset();
                    this.app.startSensors();
                }
            }
        }

    }
}
