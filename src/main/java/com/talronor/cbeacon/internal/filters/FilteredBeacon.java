/*
 * Snapshot beacon for the ranging filters: it copies every reading from an IBeacon, can swap in a
 * filtered RSSI window and recompute distance from it, and gives a measurement-noise estimate from
 * the RSSI spread. KalmanFilter reads that estimate and writes its smoothed distance back through
 * setLastDistance.
 */
package com.talronor.cbeacon.internal.filters;

import android.bluetooth.BluetoothDevice;

import com.talronor.cbeacon.BeaconConfiguration;
import com.talronor.cbeacon.IBeacon;
import com.talronor.cbeacon.IBeacon.DistanceQuality;
import com.talronor.cbeacon.internal.Beacon;
import com.talronor.cbeacon.internal.ProfileManager;

import java.util.List;
import java.util.UUID;

public class FilteredBeacon extends Beacon {

    /**
     * Set only by the copy constructor; the first constructor leaves it null.
     */
    private DistanceQuality mDistanceQuality ;

    public FilteredBeacon(BluetoothDevice device, UUID uuid, int major, int minor, int rssi, int measuredPower, BeaconConfiguration beaconConfiguration) {
        super(device, uuid, major, minor, rssi, measuredPower, beaconConfiguration);
    }

    public FilteredBeacon(IBeacon beacon) {
         super();
        mName = beacon.getName();
        mAddress = beacon.getAddress();
        mUuid = beacon.getUuid();
        mMajor = beacon.getMajor();
        mMinor = beacon.getMinor();
        mBeaconData = beacon.getBeaconData();
        mDistances = beacon.getDistanceHistory();
        mDistance = beacon.getDistance();
        mRssi = beacon.getRssiHistory();
        mDistanceQuality = beacon.getDistanceQuality();
        mFeaturesList = beacon.getSupportedFeatures();
        mMeasuredPower = beacon.getMeasuredPower();
        // Taken from the current profile, not from the source beacon.
        distCoefficientC =  ProfileManager.getInstance().getProfile().getDistCoefficientC();
        isDecrypted  = beacon.isDecrypted();
        isSecured = beacon.isSecured();
        mSecureId = beacon.getSecureId();
        mSecureData = beacon.getSecureData();
        mBluetoothDevice = beacon.getBluetoothDevice();

    }

    public FilteredBeacon(IBeacon beacon, List<Integer> rssiList) {
        this(beacon);
        overwriteRssis(rssiList);
    }

    /**
     * Replaces the copied history with the given window, keeping its order, then recomputes
     * distance from it.
     */
    private void overwriteRssis(List<Integer> rssiList) {
        mRssi.clear();
        mRssi.addAll(rssiList);
        updateDistance(calculateDistance());
    }

    @Override
    public DistanceQuality getDistanceQuality() {
        return mDistanceQuality;
    }

    /**
     * Population variance around meanRssi(): null entries add nothing but still count in the
     * divisor, so readings -60 and -70 with mean -65 give (25 + 25) / 2 = 25.
     */
    private double getVariance() {
        double result = 0;
        double average = meanRssi();

        for (Integer rssi : mRssi) {
            if (rssi != null) {
                result += (average - rssi) * (average - rssi);
            }
        }

        return mRssi != null ? result / mRssi.size() : 0;
    }

    private double getStdDev() {
        return Math.sqrt(getVariance());
    }

    public double getRparamKalman() {
        // Positive for a negative mean, as dBm readings are: std dev 5 and mean -65 give about
        // 0.077; a mean of 0 gives an infinite or NaN value.
        return -getStdDev()/meanRssi(); //Measurement noise estimated from the RSSI spread.
    }

    /**
     * Writes element 0, so the distance history must not be empty.
     */
    public void setLastDistance(double val) {
        mDistances.set(0, val);
        mDistance = val;
    }
}
