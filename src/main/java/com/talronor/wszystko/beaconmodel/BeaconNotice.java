/*
 * Plain mutable record with no logic. It ties a beacon, held both as an address and as a
 * BeaconSnapshot, to an app type, a Product page and an action id, along with an enabled flag and
 * a timestamp.
 */
package com.talronor.wszystko.beaconmodel;

import com.talronor.wszystko.beacon.BeaconSnapshot;
import com.talronor.wszystko.data.Product;

public class BeaconNotice {

    /**
     * Set separately from beacon, so nothing here keeps the two in agreement.
     */
    private String beaconAddress;
    private BeaconSnapshot beacon;
    private String appType;
    private Product page;
    /**
     * Defaults to 0.
     */
    private int actionId;
    /**
     * A new notice stays disabled with timestamp 0 until the setters are called.
     */
    private boolean enabled = false;
    private long timestamp = 0;

    public BeaconSnapshot getBeacon() {
        return beacon;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPage(Product page) {
        this.page = page;
    }

    public void setBeacon(BeaconSnapshot beacon) {
        this.beacon = beacon;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Product getPage() {
        return page;
    }

    public void setBeaconAddress(String beaconAddress) {
        this.beaconAddress = beaconAddress;
    }

    public String getAppType() {
        return appType;
    }

    public int getActionId() {
        return actionId;
    }

    public String getBeaconAddress() {
        return beaconAddress;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
