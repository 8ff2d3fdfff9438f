package com.talronor.wszystko.beaconmodel;

import com.talronor.wszystko.beacon.BeaconSnapshot;
import com.talronor.wszystko.data.Product;

/**
 * Mutable holder for one beacon notice; the setters neither validate nor copy what they receive.
 */
public class BeaconNotice {

    private String content;
    private BeaconSnapshot beacon;
    private String logoUrl;
    private Product page;
    /**
     * Defaults to 0, and this class applies no ordering by it.
     */
    private int priority;
    /**
     * A new notice starts disabled with timestamp 0 until the setters are called.
     */
    private boolean enabled = false;
    private long timestamp = 0;

    public BeaconSnapshot getBeacon() {
        return beacon;
    }

    public void setPriority(int priority) {
        this.priority = priority;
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

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Product getPage() {
        return page;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public int getPriority() {
        return priority;
    }

    public String getContent() {
        return content;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
