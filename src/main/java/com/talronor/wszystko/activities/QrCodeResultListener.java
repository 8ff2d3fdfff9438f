/*
 * QR scan callback that turns a decoded "major-minor" text into a BeaconInRangeData for a fixed
 * beacon UUID. It starts a LocationActionRequest for that beacon and keeps the beacon as the
 * activity's current scenario. Text that does not parse tells the scanning handler that decoding
 * failed.
 */
package com.talronor.wszystko.activities;

import com.talronor.wszystko.R;
import com.talronor.wszystko.beacon.BeaconInRangeData;
import com.talronor.wszystko.beacon.BeaconState;
import com.talronor.wszystko.net.task.LocationActionRequest;
import com.talronor.wszystko.viewAddons.qrcodes.DecodeCallback;

class QrCodeResultListener implements DecodeCallback {
    final QRCodeScanningActivity activity;

    QrCodeResultListener(QRCodeScanningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDecoded(String text, String format) {

        // The code holds "major-minor" of the beacon
        String[] parts = text.split("-");

        BeaconInRangeData beaconParsed = new BeaconInRangeData();
        beaconParsed.setDistance(0.0001);
        // For "12-34" the major is 12 and the minor is 34. Any other code is no beacon's, and the
        // scanner asks for the next frame.
        try {
            // "12" alone throws ArrayIndexOutOfBoundsException and "a-5" throws
            // NumberFormatException; both are caught below. "1-2-3" parses as major 1, minor 2,
            // and the third part is ignored.
            beaconParsed.setMinor(Integer.valueOf(parts[1]));
            beaconParsed.setMajor(Integer.valueOf(parts[0]));
        } catch (RuntimeException e) {
            activity.handler.sendEmptyMessage(R.id.decode_failed);
            return;
        }
        beaconParsed.setUuid("4D100990-0F3E-444F-8184-A840BBD1AA8C");
        beaconParsed.setNotified(false);
        // Every scanned beacon starts unnotified and in the INITIALISING state.
        beaconParsed.setState(BeaconState.INITIALISING);

        // The request is kept in the beacon's disposables and started at once.
        beaconParsed.getDisposables().add(new LocationActionRequest(activity, this.activity, beaconParsed));
        ((LocationActionRequest)beaconParsed.getDisposables().get(0)).start();

        // Set after the request has started.
        activity.beaconScenario = beaconParsed;
    }
}
