/*
 * Holds the record of one sighted beacon: its identity (uuid, major, minor, address), its latest
 * distance and telemetry, the in and out actions and transition region tied to it, and counters
 * plus a BeaconState. It is built from an IBeacon and then changed through setters.
 * exceededAttempts and resetRegion together form a retry budget, and clearDisposables cancels the
 * pending LocationActionRequest items held in disposables. The no-arg constructor and a null
 * IBeacon leave uuid, inActions, outActions and state null and distance at -1.
 */
package com.talronor.wszystko.beacon;

import android.util.Log;

import com.talronor.cbeacon.IBeacon;
import com.talronor.wszystko.net.task.LocationActionRequest;

import java.util.ArrayList;
import java.util.List;

public class BeaconInRangeData {

    private String uuid;
    private int major;
    private int minor;
    private double distance = -1;
    private String address;
    private List inActions;
    private List outActions;
    /**
     * Created at declaration, so it exists even when the constructors skip initialisation. It
     * holds LocationActionRequest items, which clearDisposables casts its elements to.
     */
    private List disposables = new ArrayList();
    private int temperature;
    private int batteryLevel;
    private boolean inside;
    private long enterTime;
    private boolean inRange = false;
    private long lastUpdateTime = 0;
    private double minDistance;
    private double maxDistance;
    private int attemptCount = 0;
    private int eventCount = 0;
    private BeaconTransition region = null;
    private BeaconState state;
    private boolean notified;

    public BeaconInRangeData() {
    }

    /**
     * A non-null beacon yields a record in INITIAL_STATE with empty action lists, no region, zero
     * counters and -1 for enterTime and lastUpdateTime. A null beacon is only logged.
     */
    public BeaconInRangeData(IBeacon beacon) {
        if (beacon == null) {
            Log.e("BeaconInRangeDecorator", "BeaconInRangeData, error during creation - null IBeacon parameter");
        } else {
            notified = false;
            distance = beacon.getDistance();
            address = beacon.getAddress();
            // Stored upper-cased here, whereas setUuid stores its argument unchanged.
            uuid = beacon.getUuid().toString().toUpperCase();
            major = beacon.getMajor();
            minor = beacon.getMinor();
            // A beacon without telemetry keeps 0 for both.
            if (beacon.getBeaconData() != null && beacon.getBeaconData().getTemperature() != null) {
                temperature = beacon.getBeaconData().getTemperature();
            }
            if (beacon.getBeaconData() != null && beacon.getBeaconData().getBatteryLevel() != null) {
                batteryLevel = beacon.getBeaconData().getBatteryLevel();
            }
            inRange = false;
            inside = false;
            enterTime = -1;
            lastUpdateTime = -1;
            attemptCount = 0;
            eventCount = 0;
            region = null;
            inActions = new ArrayList();
            outActions = new ArrayList();
            state = BeaconState.INITIAL_STATE;
        }
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public void setEnterTime(long enterTime) {
        this.enterTime = enterTime;
    }

    public void setRegion(BeaconTransition region) {
        this.region = region;
    }

    public void setState(BeaconState state) {
        this.state = state;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setInActions(List inActions) {
        this.inActions = inActions;
    }

    public void setInside(boolean inside) {
        this.inside = inside;
    }

    // Returns true once 10 attempts have been counted, otherwise counts one more attempt
    public boolean exceededAttempts() {
        // Starting from 0, calls one through ten return false and raise the count to 10. The
        // eleventh and later calls return true without changing it, until resetRegion or
        // setAttemptCount lowers the count.
        if (attemptCount >= 10) {
            return true;
        } else {
            this.attemptCount++;
            return false;
        }
    }

    /**
     * Each held request is cancelled before the list is emptied, so a second call finds nothing
     * left to cancel.
     */
    public void clearDisposables() {
        if (disposables != null) {
            for (LocationActionRequest disposable : (List<LocationActionRequest>) disposables) {
                disposable.cancel();
            }
            disposables.clear();
        }
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    /**
     * Switching region restarts the retry budget: with attemptCount back at 0, exceededAttempts
     * again allows ten counted attempts.
     */
    public void resetRegion(BeaconTransition regionToSet) {
        this.region = regionToSet;
        this.attemptCount = 0;

    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setOutActions(List outActions) {
        this.outActions = outActions;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    public long getEnterTime() {
        return enterTime;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public boolean isInside() {
        return inside;
    }

    public double getMaxDistance() {
        return maxDistance;
    }

    public void setAttemptCount(int attemptCount) {
        this.attemptCount = attemptCount;
    }

    public double getMinDistance() {
        return minDistance;
    }

    public List getDisposables() {
        return disposables;
    }

    public BeaconState getState() {
        return state;
    }

    public List getInActions() {
        return inActions;
    }

    public List getOutActions() {
        return outActions;
    }

    public double getDistance() {
        return distance;
    }

    public String getAddress() {
        return address;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public String getUuid() {
        return uuid;
    }

    public int getTemperature() {
        return temperature;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

}
