/*
 * Holds sensor and security readings decoded for a beacon, turning an accelerometer event bitmask
 * into a list of event values at construction; every other field is stored as given and exposed by
 * getters.
 */
package com.talronor.cbeacon.internal;

import java.util.ArrayList;
import java.util.List;

public class BeaconData {

    public enum SECURITY_CHALLENGE {
        DISABLED, FAILED, PASSED
    }

    public enum ACCELEROMETER_EVENT {
        SINGLE_TAP, DOUBLE_TAP, FREE_FALL, NONE
    }

    private SECURITY_CHALLENGE mSecurity;
    private List mAccelerometerEvents;

    private Integer mTemperature;
    private Integer mBatteryLevel;
    private Integer mAccX;
    private Integer mAccY;
    private Integer mAccZ;


    /**
     * Any argument may be null. Bits 0x01, 0x02 and 0x04 map to single tap, double tap and free
     * fall, so 0x05 gives [SINGLE_TAP, FREE_FALL], 0 gives an empty list and null leaves the list
     * null; NONE is never added here.
     */
    public BeaconData(SECURITY_CHALLENGE security, Integer temperature, Integer batteryLevel, Integer accX, Integer accY, Integer accZ, Integer accelerometerEvents) {
        this.mSecurity = security;
        this.mTemperature = temperature;
        this.mBatteryLevel = batteryLevel;
        this.mAccX = accX;
        this.mAccY = accY;
        this.mAccZ = accZ;

        if (accelerometerEvents != null) {
            mAccelerometerEvents = new ArrayList<ACCELEROMETER_EVENT>();

            if ((accelerometerEvents & 0x01) == 0x01) {
                mAccelerometerEvents.add(ACCELEROMETER_EVENT.SINGLE_TAP);
            }
            if ((accelerometerEvents & 0x02) == 0x02) {
                mAccelerometerEvents.add(ACCELEROMETER_EVENT.DOUBLE_TAP);
            }
            if ((accelerometerEvents & 0x04) == 0x04) {
                mAccelerometerEvents.add(ACCELEROMETER_EVENT.FREE_FALL);
            }
        } else {
            mAccelerometerEvents = null;
        }
    }

    public Integer getAccX() {
        return mAccX;
    }

    public Integer getAccY() {
        return mAccY;
    }

    public Integer getAccZ() {
        return mAccZ;
    }

    /**
     * Null when the constructor received no event mask.
     */
    public List getAccelerometerEvents() {
        return mAccelerometerEvents;
    }

    public Integer getBatteryLevel() {
        return mBatteryLevel;
    }

    public SECURITY_CHALLENGE getSecurityChallenge() {
        return mSecurity;
    }

    public Integer getTemperature() {
        return mTemperature;
    }
}
