/*
 * Holds one scanned beacon's identity and a rolling signal-strength estimate of its distance. Each
 * accepted RSSI reading from addRssi goes to the front of a capped history, then calculateDistance
 * turns that history into a distance, which updateDistance pushes onto a second capped history.
 * updateConfiguration sets both caps, the quality thresholds and any measured-power override, and
 * the constructor runs it before the first sample so the first distance already uses them. Secured
 * beacons keep their raw payload until decode decrypts it, and equality and hashing switch between
 * plain identifiers, raw payload and decrypted secure id according to those flags.
 */
package com.talronor.cbeacon.internal;

import android.bluetooth.BluetoothDevice;

import com.talronor.cbeacon.BeaconConfiguration;
import com.talronor.cbeacon.DecodeException;
import com.talronor.cbeacon.IBeacon;
import com.talronor.cbeacon.Region;
import com.talronor.security.beacons.BeaconDecryptor;
import com.talronor.security.beacons.DecryptionException;
import com.talronor.security.beacons.DecryptionResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Beacon implements IBeacon {
    protected UUID mUuid;
    protected int mMajor;
    protected int mMinor;
    protected int mMeasuredPower;
    /**
     * Divisor in the exponent of the distance formula, read once from the current profile at
     * construction.
     */
    protected double distCoefficientC;
    protected List mFeaturesList;

    protected byte[] mSecureData;

    protected String mName;
    protected String mAddress;
    protected BluetoothDevice mBluetoothDevice;
    protected BeaconData mBeaconData;
    /**
     * RSSI samples newest first at index 0, capped at mRssiHistSize; volatile covers only the list
     * reference.
     */
    protected volatile List<Integer> mRssi = new ArrayList<Integer>();
    /**
     * Computed distances newest first, capped at mDistanceHistorySize; index 0 is mirrored into
     * mDistance.
     */
    protected volatile List<Double> mDistances = new ArrayList<Double>();

    protected double mDistance;

    protected boolean isSecured = false;
    protected boolean isDecrypted = false;
    protected String mSecureId;
    /**
     * Percent thresholds for distance quality: index 0 holds GOOD and index 1 holds VERY_GOOD,
     * both filled by updateConfiguration.
     */
    private int[] mDistanceQualityLevels;
    private Integer mSecurityChallenge;
    private long mLastUpdatedMilis;

    private int mRssiHistSize = 5;
    private int mDistanceHistorySize = 5;

    protected Beacon() {
    }

    public Beacon(BluetoothDevice device, UUID uuid, int major, int minor, int rssi, int measuredPower, BeaconConfiguration beaconConfiguration) {
        this(device, uuid, major, minor, rssi, measuredPower, beaconConfiguration, false);
    }

    public Beacon(BluetoothDevice device, UUID uuid, int major, int minor, int rssi, int measuredPower, BeaconConfiguration beaconConfiguration, boolean isSecured) {
        mUuid = uuid;
        mMajor = major;
        mMinor = minor;
        this.isSecured = isSecured;

        mFeaturesList = new ArrayList<String>();
        // Without a device, fixed placeholder strings keep mName and mAddress non-null, which
        // equals and hashCode rely on for plain beacons.
        if (device != null) {
            mName = device.getName();
            mAddress = device.getAddress();
            mBluetoothDevice = device;
        } else {
            mName = "device name";
            mAddress = "device address";
        }


        mMeasuredPower = measuredPower;
        mBeaconData = null;

        // Allocated before updateConfiguration, which writes indices 0 and 1.
        mDistanceQualityLevels = new int[DistanceQuality.values().length];

        // Read before addRssi below, since the first distance calculation divides by this
        // coefficient.
        this.distCoefficientC = ProfileManager.getInstance().getProfile().getDistCoefficientC();

        // Applied before the first sample so the history caps and any measured-power override
        // shape the first distance.
        updateConfiguration(beaconConfiguration);

        addRssi(rssi);
    }

    /**
     * Uses the same index layout as updateConfiguration; POOR and any other value get 0.
     */
    private int getDistanceQualityLevel(DistanceQuality quality) {
        switch (quality) {
            case VERY_GOOD:
                return mDistanceQualityLevels[1];
            case GOOD:
                return mDistanceQualityLevels[0];
            default:
                return 0;
        }
    }

    /**
     * Expects a non-empty array sorted ascending. Odd length takes the middle element; even length
     * averages the two middle ones in int arithmetic, so [-71, -60] gives -131 / 2 = -65
     * (truncated toward zero) before widening to double.
     */
    private double getMedianRssi(Integer[] rssis) {
        double medianRssi;

        if (rssis.length % 2 == 1) {
            medianRssi = rssis[rssis.length / 2];
        } else {
            medianRssi = (rssis[rssis.length / 2] + rssis[(rssis.length / 2) - 1]) / 2;
        }
        return medianRssi;
    }

    /**
     * Each accepted reading goes to the front, the oldest is dropped once the cap is exceeded, and
     * the distance is recomputed and pushed onto the distance history.
     */
    public void addRssi(int rssi) {
        // 127 = ignore value
        if (rssi != 127) {
            mRssi.add(0, rssi);
            // Only one entry is removed per sample; updateConfiguration trims further when the cap
            // shrinks.
            if (mRssi.size() > mRssiHistSize) {
                mRssi.remove(mRssi.size() - 1);
            }

            updateDistance(calculateDistance());
        }
    }

    /**
     * In this class it runs only from addRssi after a sample is added, so the sorted array is
     * non-empty and its last element is the strongest reading.
     */
    protected double calculateDistance() {
        Integer rssis[] = mRssi.toArray(new Integer[mRssi.size()]);
        Arrays.sort(rssis);

        int rssiMean = meanRssi();
        int rssiMax = rssis[rssis.length - 1];

        // Base estimate from the integer mean: exp((mean - measuredPower) / C).
        double distMean = Math.exp(((double) rssiMean - (double) mMeasuredPower) / distCoefficientC);
        double distCalc;

        // With two or more samples, half the gap between the strongest reading and the median is
        // added to the mean; e.g. samples -70, -65, -60 give mean -65, median -65 and max -60, so
        // the exponent uses -65 + 2.5 = -62.5.
        if (rssis.length > 1) {
            double medianRssi = getMedianRssi(rssis);
            distCalc = Math.exp(((double) rssiMean + ((double) rssiMax - medianRssi) / 2 - (double) mMeasuredPower) / distCoefficientC);

            // The adjusted value replaces the base one only when the base exceeds it by more than
            // 5% of the adjusted value.
            if (((distMean - distCalc) / distCalc) > 0.05) {
                distMean = distCalc;
            }
        }
        return distMean;
    }

    /**
     * Returns false for plain beacons, and true without work once decrypted. Otherwise it decrypts
     * mSecureData with key, stores the payload as a hex secure id, lets ScanRecordReader parse the
     * decrypted data with the returned key, and only then sets isDecrypted, so any failure leaves
     * the beacon undecoded and open to another attempt.
     */
    @Override
    public boolean decode(byte[] key) throws DecodeException {
        if (!isSecured) {
            return false;
        }

        if (!isDecrypted) {
            try {
                DecryptionResult decryptionResult = BeaconDecryptor.decrypt(mSecureData, key);
                mSecureId = Utils.byteToHexString(decryptionResult.getData());
                ScanRecordReader.parseDecryptedData(this, decryptionResult.getKey());
                isDecrypted = true;
            } catch (DecryptionException e) {
                // Codes 1 and 2 become unchecked IllegalArgumentException; 7 and 8 become
                // DecodeException with fixed messages, which BeaconFilter maps to listener
                // callbacks; other codes keep the decryptor's message.
                switch (e.getCode()) {
                    case 1:
                        throw new IllegalArgumentException("Input data null");
                    case 2:
                        throw new IllegalArgumentException("Key data null");
                    case 7:
                        throw new DecodeException("Invalid key length", e.getCode());
                    case 8:
                        throw new DecodeException("Decryption failed", e.getCode());
                    default:
                        throw new DecodeException(e.getMessage(), e.getCode());
                }
            }
        }

        return true;
    }

    /**
     * Identity depends on the security state: plain beacons compare UUID, major, minor and
     * address; secured ones compare the secure id once decrypted, otherwise the raw secure bytes.
     * Beacons whose secured or decrypted flags differ are never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Beacon iBeacon = (Beacon) o;

        if (isSecured != iBeacon.isSecured) {
            return false;
        } else if (!isSecured) {
            if (mMajor != iBeacon.mMajor)
                return false;
            if (mMinor != iBeacon.mMinor)
                return false;
            if (!mAddress.equals(iBeacon.mAddress))
                return false;
            return mUuid.equals(iBeacon.mUuid);
        } else {
            if (isDecrypted != iBeacon.isDecrypted) {
                return false;
            }
            if (isDecrypted) {
                return mSecureId.equals(iBeacon.mSecureId);
            } else {
                return Arrays.equals(mSecureData, iBeacon.mSecureData);
            }
        }
    }

    @Override
    public int getAccuracy() {
        return 0;
    }

    @Override
    public String getAddress() {
        return mAddress;
    }

    @Override
    public BeaconData getBeaconData() {
        return mBeaconData;
    }

    @Override
    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }

    @Override
    public double getDistance() {
        return mDistance;
    }

    /**
     * Returns a copy, newest first, so callers cannot change the stored history.
     */
    @Override
    public List getDistanceHistory() {
        return new ArrayList<Double>(mDistances);
    }

    /**
     * Quality is the percentage of the RSSI history that is filled, checked against the thresholds
     * from highest to lowest; e.g. 3 samples with a cap of 5 give 60, which with GOOD at 50 and
     * VERY_GOOD at 80 yields GOOD.
     */
    @Override
    public DistanceQuality getDistanceQuality() {
        int quality = mRssi.size() * 100 / mRssiHistSize;
        DistanceQuality result;

        if (quality >= getDistanceQualityLevel(DistanceQuality.VERY_GOOD)) {
            result = DistanceQuality.VERY_GOOD;
        } else if (quality >= getDistanceQualityLevel(DistanceQuality.GOOD)) {
            result = DistanceQuality.GOOD;
        } else {
            result = DistanceQuality.POOR;
        }

        return result;
    }

    /**
     * The newest sample sits at index 0, so at least one accepted reading is needed.
     */
    public int getLastRssi() {
        return mRssi.get(0);
    }

    public long getLastUpdatedMilis() {
        return mLastUpdatedMilis;
    }

    @Override
    public int getMajor() {
        return mMajor;
    }

    @Override
    public int getMeasuredPower() {
        return mMeasuredPower;
    }

    @Override
    public int getMinor() {
        return mMinor;
    }

    @Override
    public String getName() {
        return mName;
    }

    /**
     * Reports the integer mean of the history, not the latest reading.
     */
    @Override
    public int getRssi() {
        return meanRssi();
    }

    public int getRssiHistSize() {
        return mRssiHistSize;
    }

    @Override
    public List getRssiHistory() {
        return new ArrayList<Integer>(mRssi);
    }

    @Override
    public byte[] getSecureData() {
        return mSecureData;
    }

    @Override
    public String getSecureId() {
        return mSecureId;
    }

    public Integer getSecurityChallenge() {
        return mSecurityChallenge;
    }

    /**
     * Returns the live list, not a copy.
     */
    @Override
    public List getSupportedFeatures() {
        return mFeaturesList;
    }

    @Override
    public UUID getUuid() {
        return mUuid;
    }

    /**
     * Follows the same fields and branches as equals so equal beacons hash alike; the hash
     * therefore changes when decode succeeds or the secured flags are set.
     */
    @Override
    public int hashCode() {
        int result = 13;
        if (!isSecured) {
            result = 31 * result + mUuid.hashCode();
            result = 31 * result + mMajor;
            result = 31 * result + mMinor;
            result = 31 * result + mAddress.hashCode();
        } else {
            if (isDecrypted) {
                result = 31 * result + mSecureId.hashCode();
            } else {
                result = 31 * result + Arrays.hashCode(mSecureData);
            }
        }
        return result;
    }

    @Override
    public boolean isDecrypted() {
        return isDecrypted;
    }

    @Override
    public boolean isSecured() {
        return isSecured;
    }

    /**
     * Null region fields match anything; a minimum distance passes when the current distance is at
     * or below it, and all four checks must pass.
     */
    public boolean matchesRegion(Region region) {
        boolean result = true;

        boolean uuidPass = region.getUuid() == null || region.getUuid().equals(mUuid);
        boolean majorPass = region.getMajor() == null || region.getMajor().equals(mMajor);
        boolean minorPass = region.getMinor() == null || region.getMinor().equals(mMinor);
        boolean distancePass = region.getMinDistance() == null || region.getMinDistance() >= getDistance();

        if (!(uuidPass && majorPass && minorPass && distancePass)) {
            result = false;
        }

        return result;
    }

    /**
     * Sums the non-null samples and divides by the list size in int arithmetic, e.g. -60, -61, -62
     * give -183 / 3 = -61. A sum of zero, which includes an empty history, returns -1000.
     */
    public int meanRssi() {
        int sum = 0;
        Integer rssi[] = mRssi.toArray(new Integer[mRssi.size()]);

        for (Integer i : rssi) {
            if (i != null) {
                sum += i;
            }
        }

        if (sum != 0) {
            return sum / mRssi.size();
        } else {
            return -1000;
        }
    }

    public void setBeaconData(BeaconData beaconData) {
        mBeaconData = beaconData;
    }

    public void setDecrypted(boolean isDecrypted) {
        this.isDecrypted = isDecrypted;
    }

    public void setLastUpdatedMilis(long mLastUpdatedMilis) {
        this.mLastUpdatedMilis = mLastUpdatedMilis;
    }

    public void setSecureData(byte[] secureData) {
        this.mSecureData = secureData;
    }

    public void setSecured(boolean isSecured) {
        this.isSecured = isSecured;
    }

    public void setSecurityChallenge(Integer SecurityChallenge) {
        this.mSecurityChallenge = SecurityChallenge;
    }

    @Override
    public String toString() {
        return "Beacon{" +
                "mUuid=" + mUuid +
                ", mMajor=" + mMajor +
                ", mMinor=" + mMinor +
                ", mRssi=" + mRssi +
                ", mLastUpdatedMilis=" + mLastUpdatedMilis +
                ", mDistance=" + mDistance +
                '}';
    }

    /**
     * Copies the thresholds, both history caps and a non-zero measured power into this beacon; a
     * configured measured power of 0 keeps the advertised value.
     */
    public void updateConfiguration(BeaconConfiguration beaconConfiguration) {
        // update distance quality levels and history sizes
        mDistanceQualityLevels[0] = beaconConfiguration.getDistanceQualityLevel(DistanceQuality.GOOD);
        mDistanceQualityLevels[1] = beaconConfiguration.getDistanceQualityLevel(DistanceQuality.VERY_GOOD);

        mRssiHistSize = beaconConfiguration.getRssiHistSize();
        mDistanceHistorySize = beaconConfiguration.getDistanceHistSize();


        if (beaconConfiguration.getMeasuredPower() != 0) {
            mMeasuredPower = beaconConfiguration.getMeasuredPower();
        }

        // Remove unnecessary rssis
        if (mRssi.size() > mRssiHistSize) {
            // Removes from the end, where the oldest samples are, down to the new cap. The
            // distance history is not trimmed here; updateDistance drops one entry per call.
            for (int i = mRssi.size() - 1; i >= mRssiHistSize; i--) {
                mRssi.remove(i);
            }
        }
    }

    /**
     * Reports the newest distance as the current one; the history is kept but not averaged.
     */
    protected void updateDistance(double distance) {
        mDistances.add(0, distance);
        if (mDistances.size() > mDistanceHistorySize) {
            mDistances.remove(mDistances.size() - 1);
        }

        mDistance = mDistances.get(0);
    }
}
