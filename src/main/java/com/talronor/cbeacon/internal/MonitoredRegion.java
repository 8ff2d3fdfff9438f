/*
 * Pairs a Region with a mutable flag, while equality and hashing use only the region. A lookup
 * with a fresh MonitoredRegion therefore finds the stored one, whatever its flag.
 */
package com.talronor.cbeacon.internal;

import com.talronor.cbeacon.Region;

/**
 * A monitored region with whether its entry has been reported. Equal when the regions are equal.
 */
public class MonitoredRegion {
    private final Region mRegion;
    /**
     * False for a newly built entry; only setReportedPresent changes it.
     */
    private boolean mReportedPresent = false;

    public MonitoredRegion(Region region) {
        mRegion = region;
    }

    public Region getRegion() {
        return mRegion;
    }

    public boolean isReportedPresent() {
        return mReportedPresent;
    }

    public void setReportedPresent(boolean reportedPresent) {
        mReportedPresent = reportedPresent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The flag is ignored here, so changing it never changes equality or hash.
        return mRegion.equals(((MonitoredRegion) o).mRegion);
    }

    @Override
    public int hashCode() {
        return mRegion.hashCode();
    }
}
