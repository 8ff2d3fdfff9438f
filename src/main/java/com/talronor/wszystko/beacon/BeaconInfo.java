/*
 * Reads one beacon's content from a JSON object once, at construction, into plain fields exposed
 * through getters; only the app type can change afterwards. Product fields come from a nested
 * "params" object when it exists and otherwise from the top level, never a mix of both.
 */
package com.talronor.wszystko.beacon;

import org.json.JSONException;
import org.json.JSONObject;

public class BeaconInfo {

    private final JSONObject json;
    private int id;
    private boolean visibleNotification;
    private String appType;
    private String productImage;
    private String logoUrl;
    private String title;
    private String description;

    private String price;
    private String prevPrice;
    private String currency;
    private long createdAt;

    public BeaconInfo(JSONObject json) throws JSONException {
        // Wall-clock milliseconds at the moment the object is built, not taken from the JSON.
        this.createdAt = System.currentTimeMillis();
        this.json = json;
        // Each key is optional, and a missing one leaves its field null, or 0 for id. An id that
        // can't be read as an int makes getInt throw JSONException out of the constructor.
        if (json.has("id")) {
            id = json.getInt("id");
        }
        if (json.has("title")) {
            this.title = json.getString("title");
        }
        if (json.has("logoUrl")) {
            this.logoUrl = json.getString("logoUrl");
        }
        if (json.has("appType")) {
            appType = json.getString("appType");
        }
        if (json.has("visibleNotification")) {
            // A missing key leaves false, while a present value that can't be read as a boolean
            // gives true.
            visibleNotification = json.optBoolean("visibleNotification", true);
        }
        if (json.has("description")) {
            this.description = json.getString("description");
        }

        // When "params" exists, the top-level productImage, price, prevPrice and currency are
        // ignored even if params lacks them.
        if (json.has("params")) {
            JSONObject params = json.getJSONObject("params");
            if (params.has("productImage")) {
                this.productImage = params.getString("productImage");
            }
            if (params.has("price")) {
                this.price = params.getString("price");
            }
            if (params.has("prevPrice")) {
                this.prevPrice = params.getString("prevPrice");
            }
            if (params.has("currency")) {
                this.currency = params.getString("currency");
            }

        } else {
            if (json.has("productImage")) {
                this.productImage = json.getString("productImage");
            }
            if (json.has("price")) {
                this.price = json.getString("price");
            }
            if (json.has("prevPrice")) {
                this.prevPrice = json.getString("prevPrice");
            }
            if (json.has("currency")) {
                this.currency = json.getString("currency");
            }
        }
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public boolean isVisibleNotification() {
        return visibleNotification;
    }

    public int getId() {
        return id;
    }

    public String getAppType() {
        return appType;
    }

    public String getTitle() {
        return title;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getProductImage() {
        return productImage;
    }

    public String getPrice() {
        return price;
    }

    public String getPrevPrice() {
        return prevPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public long getCreatedAt() {
        return createdAt;
    }

}
