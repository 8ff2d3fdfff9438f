/*
 * Motion callback from MovementDetector: starts the beacon test scan when the device moves and
 * stops it when still, using the shared scanning flag so a start or stop is issued only on a
 * change.
 */
package com.talronor.wszystko;

import com.talronor.wszystko.listeners.BooleanCallback;

class BluetoothToggleListener implements BooleanCallback {
    final MyApplication app;

    BluetoothToggleListener(MyApplication app) {
        this.app = app;
    }

    @Override
    public void onResult(boolean moving) {
        if (moving) {
            if (!this.app.scanning) {
                this.app.beaconScanner.startTestScan();
                this.app.scanning = true;
            }
        } else if (this.app.scanning) {
            this.app.beaconScanner.stopScanning();
            this.app.scanning = false;
        }

    }
}
