/*
 * Registered through BeaconManager.registerMonitoringListener, which adds each listener only once.
 */
package com.talronor.cbeacon;

/**
 * Told once when a monitored region gets its first beacon, and once when its last beacon has timed
 * out.
 */
public interface IRegionListener {
    void enteredRegionCallback(Region region);

    void exitedRegionCallback(Region region);
}
