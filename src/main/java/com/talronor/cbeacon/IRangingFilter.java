/*
 * Takes and returns a beacon list; RangingFilterFactory supplies a Kalman implementation.
 */
package com.talronor.cbeacon;

import java.util.List;

/**
 * Smooths the ranged beacons before they reach the range listeners.
 */
public interface IRangingFilter {
    List<IBeacon> filter(List<IBeacon> beacons);
}
