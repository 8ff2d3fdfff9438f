/*
 * Sorts by getDistance ascending through Double.compare, which puts NaN last and places -0.0
 * before 0.0.
 */
package com.talronor.cbeacon.internal;

import com.talronor.cbeacon.IBeacon;

import java.util.Comparator;

/**
 * Nearest beacon first.
 */
public class IBeaconComparator implements Comparator<IBeacon> {

    @Override
    public int compare(IBeacon lhs, IBeacon rhs) {
        return Double.compare(lhs.getDistance(), rhs.getDistance());
    }
}
