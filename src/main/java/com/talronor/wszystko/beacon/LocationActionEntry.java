/*
 * Wraps one action object from a LocationActionsResponse reply, reading its "type", "distance",
 * "id" and optional "appType" at construction. isForRegion decides whether the action applies to a
 * BeaconTransition. An Out action matches when its distance equals the zone being left, and an In
 * action matches when it equals the zone being entered. A missing "id" or "type" makes
 * construction throw JSONException.
 */
package com.talronor.wszystko.beacon;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationActionEntry {
    protected int actionId;
    protected Direction direction;
    protected BeaconDistance proximity;
    final LocationActionsResponse owner;
    protected RequestAction appType;
    protected JSONObject json;

    public LocationActionEntry(LocationActionsResponse locationActionsResponse, JSONObject mainJSONObject) throws JSONException {
        owner = locationActionsResponse;
        json = mainJSONObject;
        direction = readDirection();
        // This cached value is not read by matches, which calls getProximity and so parses the
        // JSON again on each check.
        proximity = getProximity();
        actionId = readActionId();
        appType = readAppType();
    }

    private boolean matches(BeaconDistance region, Direction direction) {
        // Compares enum values by identity, so a null proximity matches only a null end of the
        // transition.
        return (region == getProximity()) && (getDirection() == direction);
    }

    private int readActionId() throws JSONException {
        return json.getInt("id");
    }

    private Direction getDirection() {
        return direction;
    }

    private RequestAction readAppType() {
        // When "appType" is absent, the action defaults to LocationAction.
        return json.has("appType") ? RequestAction.fromValue(json.optString("appType")) : RequestAction.LocationAction;
    }

    private Direction readDirection() throws JSONException {
        // Any "type" other than exactly "in", such as "IN" or "out", yields Out.
        return json.getString("type").equals("in") ? Direction.In : Direction.Out;
    }

    public BeaconDistance getProximity() {
        BeaconDistance region = null;
        try {
            // The value is trimmed but compared case-sensitively: " near " gives Near, while
            // "Near" or an unknown word gives null. A missing key is printed as an error and also
            // gives null.
            String proximity = json.getString("distance").trim();
            if (proximity.equals("immediate")) region = BeaconDistance.Immediate;
            if (proximity.equals("near")) region = BeaconDistance.Near;
            if (proximity.equals("far")) region = BeaconDistance.Far;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return region;
    }

    public boolean isForRegion(BeaconTransition beaconIoFromTo) {
        // Example: for a transition from Near to Far, an Out entry with "near" matches through
        // from and an In entry with "far" matches through to. An In entry with "near" does not
        // match.
        return (matches(beaconIoFromTo.from, Direction.Out) || matches(beaconIoFromTo.to, Direction.In));
    }

    public int getActionId() {
        return actionId;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
