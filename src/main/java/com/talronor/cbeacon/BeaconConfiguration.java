/*
 * Stores each tunable value with its default and hands it out through getters. No setter checks
 * its argument, so zero or negative values are kept as given. getDistanceQualityLevel turns a
 * quality into the percentage it needs. The error listener starts as a no-op, so it can be called
 * without a null check even when none was configured.
 */
package com.talronor.cbeacon;

/**
 * Settings of the scanner, shared by reference: the manager, the filters and every tracked beacon
 * read the object they were given, so a change to it takes effect on their next read.
 * Times are in milliseconds.
 */
public class BeaconConfiguration {

    /**
     * Number of RSSI readings kept per beacon, 5 by default.
     */
    private int mRssiHistSize = 5;
    private int mDistanceHistSize = 5;
    private int mMeasuredPower = 0;
    /** Percent of the RSSI history that must be filled for GOOD and VERY_GOOD. */
    private int mGoodQualityLevel = 50;
    /**
     * Percent for VERY_GOOD, which getDistanceQualityLevel returns for that quality.
     */
    private int mVeryGoodQualityLevel = 80;

    private long mRestartBlePeriod = 10000;
    /**
     * Default region update period of 1000 ms; an int, unlike the long restart and timeout
     * periods.
     */
    private int mUpdateTimer = 1000;
    /**
     * Both periods start at 0, so by default the scan never pauses and is only restarted every
     * mRestartBlePeriod.
     */
    private int mScanPeriod = 0;
    private int mBetweenScanPeriod = 0;
    /**
     * 10000 ms by default, so a beacon silent for more than 10 s is dropped.
     */
    private long mDisconnectedTimeout = 10000;

    private boolean mAutoDecode = false;
    private byte[] mDecodeKey;
    /**
     * getDecryptionErrorListener never returns null, since nothing in this class assigns the field
     * again; with no listener configured, a decoding error is simply ignored.
     */
    private IDecryptionErrorListener mDecryptionErrorListener = new IDecryptionErrorListener() {
        @Override
        public void onDecryptionError(ERROR_CODE errorCode) {
        }
    };

    public int getRssiHistSize() {
        return mRssiHistSize;
    }

    public void setRssiHistSize(int rssiHistSize) {
        mRssiHistSize = rssiHistSize;
    }

    public int getDistanceHistSize() {
        return mDistanceHistSize;
    }

    /**
     * 0 keeps the tx power each beacon advertises.
     */
    public int getMeasuredPower() {
        return mMeasuredPower;
    }

    public int getDistanceQualityLevel(IBeacon.DistanceQuality quality) {
        // POOR and any other value give 0, so POOR has no minimum.
        switch (quality) {
            case VERY_GOOD:
                return mVeryGoodQualityLevel;
            case GOOD:
                return mGoodQualityLevel;
            default:
                return 0;
        }
    }

    /**
     * The BLE scan is stopped and started again after this period, so that phones reporting each
     * device once per scan report it again.
     */
    public long getRestartBlePeriod() {
        return mRestartBlePeriod;
    }

    public void setRestartBlePeriod(long restartBlePeriod) {
        mRestartBlePeriod = restartBlePeriod;
    }

    /**
     * Period of the region update: timeouts, region entry and exit, ranging callbacks.
     */
    public int getUpdateTimer() {
        return mUpdateTimer;
    }

    public void setUpdateTimer(int updateTimer) {
        mUpdateTimer = updateTimer;
    }

    /**
     * A scan duty cycle: when both are above 0 the scan runs scanPeriod ms, then pauses
     * betweenScanPeriod ms before it starts again. 0 scans without pauses.
     */
    public void setScanRestartOptions(int scanPeriod, int betweenScanPeriod) {
        mScanPeriod = scanPeriod;
        mBetweenScanPeriod = betweenScanPeriod;
    }

    public int getScanPeriod() {
        return mScanPeriod;
    }

    public int getBetweenScanPeriod() {
        return mBetweenScanPeriod;
    }

    /**
     * A beacon not heard for longer than this is dropped from the regions.
     */
    public long getDisconnectedTimeout() {
        return mDisconnectedTimeout;
    }

    public void setDisconnectedTimeout(long disconnectedTimeout) {
        mDisconnectedTimeout = disconnectedTimeout;
    }

    /**
     * When set, secured beacons are decoded with the decode key as they are found; failures go to
     * the decryption error listener.
     */
    public boolean getAutoDecode() {
        return mAutoDecode;
    }

    public byte[] getDecodeKey() {
        return mDecodeKey;
    }

    public IDecryptionErrorListener getDecryptionErrorListener() {
        return mDecryptionErrorListener;
    }
}
