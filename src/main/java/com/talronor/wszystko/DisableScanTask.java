/*
 * Stops the beacon scan on an AsyncTask background thread, then clears the shared scanning flag;
 * used when Bluetooth turns off.
 */
package com.talronor.wszystko;

import android.os.AsyncTask;

class DisableScanTask extends AsyncTask<Void, Void, Void> {
    final MyApplication app;

    DisableScanTask(MyApplication app) {
        this.app = app;
    }

    @Override
    protected Void doInBackground(Void... params) {
        this.app.beaconScanner.stopScanning();
        this.app.scanning = false;
        return null;
    }
}
