/*
 * Receiver that keeps MainActivity and its map page in step with broadcasts. Each broadcast first
 * re-runs checkTabRequirements. A providers-changed action then tells the map page whether
 * location is on. Last, Bluetooth and app readiness is checked.
 */
package com.talronor.wszystko.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talronor.wszystko.MyApplication;
import com.talronor.wszystko.ConnectionState;

class LocationStateReceiver extends BroadcastReceiver {
    final MainActivity activity;

    LocationStateReceiver(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public void onReceive(Context context, Intent intent) {
        this.activity.checkTabRequirements();
        if (intent.getAction().equals("android.location.PROVIDERS_CHANGED")) {
            // Page 1 is the map page. getFragment gives null when that page is not held, so no map
            // update happens then.
            MapFragment mapFragment = (MapFragment) this.activity.pagerAdapter.getFragment(1);
            if (mapFragment != null) {
                if (BeaconActivity.isLocationEnabled(this.activity.getApplicationContext())) {
                    mapFragment.onLocationEnabled();
                } else {
                    mapFragment.onLocationDisabled();
                }
            }
        }
        // This runs for every action. If Bluetooth or the app is not ready while a main activity is
        // registered, the connection state drops to BEACONS_NOT_IN_RANGE.
        if (!BeaconActivity.isBluetoothAndAppReady(this.activity.getApplication())) {
            // The application here comes from the receiving context, not from the activity.
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            if (myApplication.mainActivity != null) {
                myApplication.setConnectionState(ConnectionState.BEACONS_NOT_IN_RANGE);
            }
        }
    }
}
