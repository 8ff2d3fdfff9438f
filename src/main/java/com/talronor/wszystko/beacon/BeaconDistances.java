/*
 * Turns raw beacon distance readings into BeaconDistance bands and names band changes as
 * BeaconTransition values. classifyWithContext picks a band from thresholds stored in default
 * shared preferences. adjustDistance rewrites a reading, given the previous band, so that
 * classifying the result moves along Out, Far, Near, Immediate one step at a time. Both methods
 * share one static SharedPreferences cache, so one call with a context lets later calls without
 * one read the stored thresholds. parseTransition and the two lookup methods map config strings
 * and band pairs onto transitions.
 */
package com.talronor.wszystko.beacon;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class BeaconDistances {

    /**
     * Filled by the first call that passes a context and kept for the life of the process; until
     * then both classifying methods use 0.5 and 2.0.
     */
    private static SharedPreferences preferences;

    /**
     * Scans in declaration order and returns the first transition ending at the band, so Near
     * gives ImmediateToNear rather than FarToNear. A null band matches None, whose ends are unset.
     */
    public static BeaconTransition transitionTo(BeaconDistance newDistance) {
        for (BeaconTransition t : BeaconTransition.values()) {
            if (t.to == newDistance) {
                return t;
            }
        }
        return BeaconTransition.None;
    }

    /**
     * An unchanged band, such as Near to Near, matches no declared pair and gives None.
     */
    public static BeaconTransition transitionBetween(BeaconDistance oldDistance, BeaconDistance newDistance) {
        for (BeaconTransition t : BeaconTransition.values()) {
            if (t.from == oldDistance && t.to == newDistance) {
                return t;
            }
        }
        return BeaconTransition.None;
    }

    /**
     * Expects "band;direction" in lower case, such as "near;in" for FarToNear or "far;out" for
     * FarToOut. Null or blank input, or an unknown word (which is logged), gives null rather than
     * None.
     */
    public static BeaconTransition parseTransition(String transitionString) {
        BeaconTransition r = null;
        if (transitionString != null && !transitionString.trim().equals("")) {
            // Only the first two pieces are read. A string with no semicolon has no second piece
            // and throws ArrayIndexOutOfBoundsException, and spaces around a word make it unknown.
            String[] transition = transitionString.split(";");

            if (transition[0].equals("immediate")) {
                if (transition[1].equals("in")) {
                    r = BeaconTransition.NearToImmediate;
                } else if (transition[1].equals("out")) {
                    r = BeaconTransition.ImmediateToNear;
                } else {
                    Log.e("BeaconDistancesUtil", "Unknown direction value = [" + transition[1] + "]");
                }
            } else if (transition[0].equals("near")) {
                if (transition[1].equals("in")) {
                    r = BeaconTransition.FarToNear;
                } else if (transition[1].equals("out")) {
                    r = BeaconTransition.NearToFar;
                } else {
                    Log.e("BeaconDistancesUtil", "Unknown direction value = [" + transition[1] + "]");
                }
            } else if (transition[0].equals("far")) {
                if (transition[1].equals("in")) {
                    r = BeaconTransition.OutToFar;
                } else if (transition[1].equals("out")) {
                    r = BeaconTransition.FarToOut;
                } else {
                    Log.e("BeaconDistancesUtil", "Unknown direction value = [" + transition[1] + "]");
                }
            } else {
                Log.e("BeaconDistancesUtil", "Unknown distance value = [" + transition[0] + "]");
            }
        }
        return r;
    }

    /**
     * Treats the reading as coming from Out, so the plain thresholds apply, taken from the cache
     * if an earlier call filled it.
     */
    public static BeaconDistance classify(double distance) {
        return classifyWithContext(distance, BeaconDistance.Out, null);
    }

    public static BeaconDistance classifyWithContext(double distance, BeaconDistance previousDistance, Context context) {
        // Hysteresis factors; at zero the thresholds stay unchanged.
        float nearFarHysteresis = 0;
        float immediateNearHysteresis = 0.0f;

        float immediateNear = 0.5f;
        float nearFar = 2.0f;

        // After the first call with a context fills the cache, the cache is read even when a
        // different context is passed.
        if (preferences == null && context != null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            immediateNear = preferences.getFloat("immediateNearDistance", 0.5f);
            nearFar = preferences.getFloat("nearFarDistance", 2.0f);
        } else if (preferences != null) {
            immediateNear = preferences.getFloat("immediateNearDistance", 0.5f);
            nearFar = preferences.getFloat("nearFarDistance", 2.0f);
        }

        BeaconDistance b;

        // previousDistance must not be null, since switching on a null enum throws
        // NullPointerException. With 0.5 and 2.0, every branch gives Far above 2.0, Near above
        // 0.5, Immediate above 0 and Out otherwise, so 1.2 is Near.
        switch (previousDistance) {
            case Far:
                // With the defaults, a factor of 0.2 would lower this Far cut-off to 2.0 - 1.5 *
                // 0.2 = 1.7, so a band already Far holds longer. The Near branch raises it to 2.3
                // the same way.
                if (distance > nearFar - (nearFar - immediateNear) * nearFarHysteresis) b = BeaconDistance.Far;
                else if (distance > immediateNear) b = BeaconDistance.Near;
                else if (distance > 0) b = BeaconDistance.Immediate;
                else b = BeaconDistance.Out;
                break;
            case Near:
                if (distance > nearFar + (nearFar - immediateNear) * nearFarHysteresis) b = BeaconDistance.Far;
                else if (distance > immediateNear - immediateNear * immediateNearHysteresis)
                    b = BeaconDistance.Near;
                else if (distance > 0) b = BeaconDistance.Immediate;
                else b = BeaconDistance.Out;
                break;
            case Immediate:
                if (distance > nearFar) b = BeaconDistance.Far;
                else if (distance > immediateNear + (nearFar - immediateNear) * immediateNearHysteresis)
                    b = BeaconDistance.Near;
                else if (distance > 0) b = BeaconDistance.Immediate;
                else b = BeaconDistance.Out;
                break;
            default:
                if (distance > nearFar) b = BeaconDistance.Far;
                else if (distance > immediateNear) b = BeaconDistance.Near;
                else if (distance > 0) b = BeaconDistance.Immediate;
                else b = BeaconDistance.Out;
        }
        return b;
    }

    public static double adjustDistance(double distance, BeaconDistance previousDistance, Context context) {

        float immediateNear = 0.5f;
        float nearFar = 2.0f;

        // Unlike classifyWithContext, a context passed here refreshes the cache on every call.
        if (preferences == null && context != null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            immediateNear = preferences.getFloat("immediateNearDistance", 0.5f);
            nearFar = preferences.getFloat("nearFarDistance", 2.0f);
        } else if (preferences != null) {
            // Without a context the cached preferences are read.
            if (context != null)
                preferences = PreferenceManager.getDefaultSharedPreferences(context);
            immediateNear = preferences.getFloat("immediateNearDistance", 0.5f);
            nearFar = preferences.getFloat("nearFarDistance", 2.0f);
        }

        // Hysteresis factors; at zero the thresholds stay unchanged.
        float nearFarHysteresis = 0.0f;
        float immediateNearHysteresis = 0.00f;

        switch (previousDistance) {
            case Far:
                if (distance > nearFar - (nearFar - immediateNear) * nearFarHysteresis) {
                    return distance;
                } else if (distance > immediateNear) {
                    return distance;
                } else if (distance > 0) {
                    // From Far, a reading of 0.3 would jump straight to Immediate, so (2.0 + 0.5)
                    // / 2 = 1.25 is returned to land in Near first. A reading of 0 or less passes
                    // through as Out.
                    return (nearFar + immediateNear) / 2.0;
                } else {
                    return distance;
                }

            // From Near every positive reading passes, while zero or less becomes 2.0 + 2.0 = 4.0,
            // so a lost signal steps out through Far.
            case Near:
                if (distance > nearFar + (nearFar - immediateNear) * nearFarHysteresis) return distance;
                else if (distance > immediateNear - immediateNear * immediateNearHysteresis) return distance;
                else if (distance > 0) return distance;
                else return nearFar + 2.0;
            case Immediate:
                // Readings above nearFar and non-positive readings both become the midpoint, so
                // Immediate is only left into Near.
                if (distance > nearFar) return (nearFar + immediateNear) / 2.0;
                else if (distance > immediateNear + (nearFar - immediateNear) * immediateNearHysteresis) return distance;
                else if (distance > 0) return distance;
                else return (nearFar + immediateNear) / 2.0;

            // From Out, any positive reading up to nearFar becomes 4.0, so a beacon always first
            // appears as Far.
            default:
                if (distance > nearFar) return distance;
                else if (distance > immediateNear) return nearFar + 2.0;
                else if (distance > 0) return nearFar + 2.0;
                else return distance;
        }
    }
}
