/*
 * Lazy singleton created under the class lock; its one Profile is fixed at construction.
 */
package com.talronor.cbeacon.internal;

/**
 * Holds the calibration profile of the phone. The distance is exp((rssi - measuredPower) / C):
 * C is negative, -10 * n / ln(10) for the path loss exponent n.
 */
public class ProfileManager {

    public static class Profile {
        private final double mDistCoefficientC;

        public Profile(double distCoefficientC) {
            mDistCoefficientC = distCoefficientC;
        }

        public double getDistCoefficientC() {
            return mDistCoefficientC;
        }
    }

    /** Path loss exponent 2.3, between free space (2) and indoors. */
    private static final double DEFAULT_PATH_LOSS_EXPONENT = 2.3;

    private static ProfileManager sInstance;

    /**
     * C = -10 * 2.3 / ln 10, about -9.989. E.g. rssi -79 with measured power -59 gives exp(-20 /
     * -9.989), about exp(2.002), about 7.4.
     */
    private final Profile mProfile = new Profile(-10 * DEFAULT_PATH_LOSS_EXPONENT / Math.log(10));

    public static synchronized ProfileManager getInstance() {
        if (sInstance == null) {
            sInstance = new ProfileManager();
        }
        return sInstance;
    }

    public Profile getProfile() {
        return mProfile;
    }
}
