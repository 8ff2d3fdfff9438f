/*
 * A fixed copy of a beacon's readings, usable wherever an IBeacon is expected. The copying
 * constructor captures every value the source exposes; the no-argument constructor with the uuid,
 * major and minor setters builds one from identity alone, leaving the other fields at their
 * defaults. Getters return the stored values, and the features tied to a live device or to
 * decryption report nothing.
 */
package com.talronor.wszystko.beacon;

import android.bluetooth.BluetoothDevice;

import com.talronor.cbeacon.IBeacon;
import com.talronor.cbeacon.internal.BeaconData;

import java.util.List;
import java.util.UUID;

public class BeaconSnapshot implements IBeacon {

    UUID uuid;
    int minor;
    int major;
    int rssi;
    String name;
    String address;
    double distance;
    int accuracy;
    IBeacon.DistanceQuality distanceQuality;
    BeaconData beaconData;
    List rssiHistory;
    List supportedFeatures;
    int measuredPower;

    /**
     * Values are read once, so later changes to the source's scalar readings do not reach this
     * copy; the two history lists are kept as the references the source returned.
     */
    public BeaconSnapshot(IBeacon b) {
        this.uuid = b.getUuid();
        this.major = b.getMajor();
        this.minor = b.getMinor();
        this.rssi = b.getRssi();
        this.name = b.getName();
        this.address = b.getAddress();
        this.distance = b.getDistance();
        this.distanceQuality = b.getDistanceQuality();
        this.accuracy = b.getAccuracy();
        this.beaconData = b.getBeaconData();
        this.measuredPower = b.getMeasuredPower();
        this.rssiHistory = b.getRssiHistory();
        this.supportedFeatures = b.getSupportedFeatures();
    }

    public BeaconSnapshot() {
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    /**
     * Always false: a snapshot is never refilled from raw bytes.
     */
    @Override
    public boolean decode(byte[] bytes) {
        return false;
    }

    @Override
    public int getAccuracy() {
        return accuracy;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public BeaconData getBeaconData() {
        return beaconData;
    }

    /**
     * No device handle is kept, so this and getDistanceHistory return null and callers must check
     * for it.
     */
    @Override
    public BluetoothDevice getBluetoothDevice() {
        return null;
    }

    @Override
    public double getDistance() {
        return distance;
    }

    @Override
    public List getDistanceHistory() {
        return null;
    }

    @Override
    public IBeacon.DistanceQuality getDistanceQuality() {
        return distanceQuality;
    }

    @Override
    public int getMajor() {
        return major;
    }

    @Override
    public int getMeasuredPower() {
        return measuredPower;
    }

    @Override
    public int getMinor() {
        return minor;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getRssi() {
        return rssi;
    }

    @Override
    public List getRssiHistory() {
        return rssiHistory;
    }

    /**
     * An empty array rather than null, alongside a null secure id and false from isDecrypted and
     * isSecured.
     */
    @Override
    public byte[] getSecureData() {
        return new byte[0];
    }

    @Override
    public String getSecureId() {
        return null;
    }

    @Override
    public List getSupportedFeatures() {
        return supportedFeatures;
    }

    @Override
    public UUID getUuid() {
        return uuid;
    }

    @Override
    public boolean isDecrypted() {
        return false;
    }

    @Override
    public boolean isSecured() {
        return false;
    }
}
