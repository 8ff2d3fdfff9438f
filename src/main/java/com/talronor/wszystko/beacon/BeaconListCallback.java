/*
 * Receives the current list of beacons whenever it is updated.
 */
package com.talronor.wszystko.beacon;

import java.util.ArrayList;

public interface BeaconListCallback {
    void onBeaconsUpdated(ArrayList beacons);
}
