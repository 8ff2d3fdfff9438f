/*
 * The only method that acts is decode, which takes a key and may throw DecodeException. The
 * histories and the feature list are raw Lists whose element types are not declared here.
 */
package com.talronor.cbeacon;

import android.bluetooth.BluetoothDevice;

import com.talronor.cbeacon.internal.BeaconData;

import java.util.List;
import java.util.UUID;

/**
 * A beacon seen by the scanner: its iBeacon identity, signal readings with the distance worked out
 * from them, and what its scan response carried (telemetry, secured data).
 */
public interface IBeacon {

    /**
     * How much of the RSSI history is filled; the thresholds come from the configuration.
     */
    enum DistanceQuality {
        VERY_GOOD, GOOD, POOR
    }

    /**
     * Telemetry a beacon reports in its scan response.
     */
    enum SUPPORTED_FEATURES {
        TEMPERATURE, ACCELEROMETER, BATTERY_LEVEL, ACC_EVENTS
    }

    /**
     * Returns a boolean and reports failure through DecodeException, whose code separates a bad
     * key length from a failed decryption.
     */
    boolean decode(byte[] key) throws DecodeException;

    int getAccuracy();

    String getAddress();

    BeaconData getBeaconData();

    BluetoothDevice getBluetoothDevice();

    double getDistance();

    List getDistanceHistory();

    DistanceQuality getDistanceQuality();

    int getMajor();

    int getMeasuredPower();

    int getMinor();

    String getName();

    int getRssi();

    List getRssiHistory();

    byte[] getSecureData();

    String getSecureId();

    List getSupportedFeatures();

    UUID getUuid();

    boolean isDecrypted();

    boolean isSecured();
}
