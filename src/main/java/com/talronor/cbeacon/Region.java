/*
 * An immutable value compared field by field, so two Regions built from equal arguments are equal
 * and hash alike. MonitoredRegion relies on that for its own equality.
 */
package com.talronor.cbeacon;

import com.talronor.cbeacon.internal.Beacon;

import java.util.UUID;

/**
 * A set of beacons to monitor or range: a null field matches any value. The minimum distance is
 * an upper bound on the beacon's distance (see Beacon.matchesRegion).
 */
public class Region {
    private final UUID mUuid;
    private final Integer mMajor;
    private final Integer mMinor;
    /**
     * A null bound equals only another null bound; Double.equals compares exact values, so 1.0 and
     * 1.0000001 make different regions.
     */
    private final Double mMinDistance;

    public Region(UUID uuid) {
        this(uuid, null, null, null);
    }

    public Region(UUID uuid, Integer major, Integer minor, Double minDistance) {
        mUuid = uuid;
        mMajor = major;
        mMinor = minor;
        mMinDistance = minDistance;
    }

    public UUID getUuid() {
        return mUuid;
    }

    public Integer getMajor() {
        return mMajor;
    }

    public Integer getMinor() {
        return mMinor;
    }

    public Double getMinDistance() {
        return mMinDistance;
    }

    public boolean matchesBeacon(Beacon beacon) {
        return beacon.matchesRegion(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so an instance of a subclass never equals a plain
        // Region.
        if (o == null || getClass() != o.getClass()) return false;
        Region region = (Region) o;
        return equal(mUuid, region.mUuid) && equal(mMajor, region.mMajor)
                && equal(mMinor, region.mMinor) && equal(mMinDistance, region.mMinDistance);
    }

    private static boolean equal(Object a, Object b) {
        // Two nulls are equal; a null and a non-null never are.
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Null fields add 0, matching equals, where two nulls are equal; e.g. Region(uuid) gives
        // (403 + uuid hash) * 29791, with int overflow wrapping.
        int result = 13;
        result = 31 * result + (mUuid != null ? mUuid.hashCode() : 0);
        result = 31 * result + (mMajor != null ? mMajor.hashCode() : 0);
        result = 31 * result + (mMinor != null ? mMinor.hashCode() : 0);
        result = 31 * result + (mMinDistance != null ? mMinDistance.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Region{uuid=" + mUuid + ", major=" + mMajor + ", minor=" + mMinor + ", minDistance=" + mMinDistance + '}';
    }
}
