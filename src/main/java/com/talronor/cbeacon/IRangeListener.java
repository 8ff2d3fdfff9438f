/*
 * Registered through BeaconManager.registerRangingListener, which adds each listener only once.
 */
package com.talronor.cbeacon;

import java.util.List;

/**
 * Receives, every update period while ranging, the beacons of the ranged regions, nearest first.
 */
public interface IRangeListener {
    void rangeBeaconUpdateCallback(List<IBeacon> beacons);
}
