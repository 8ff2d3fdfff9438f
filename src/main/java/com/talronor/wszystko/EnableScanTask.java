/*
 * Starts the beacon test scan on an AsyncTask background thread, then sets the shared scanning
 * flag; used when Bluetooth turns on.
 */
package com.talronor.wszystko;

import android.os.AsyncTask;

class EnableScanTask extends AsyncTask<Void, Void, Void> {
    final MyApplication app;

    EnableScanTask(MyApplication app) {
        this.app = app;
    }

    @Override
    protected Void doInBackground(Void... params) {
        this.app.beaconScanner.startTestScan();
        this.app.scanning = true;
        return null;
    }
}
