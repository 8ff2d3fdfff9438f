/*
 * Geographic helpers built on Google Maps LatLng. They compute a haversine distance rounded to
 * whole meters, read the first result's coordinates out of a geocoding-style JSON response, and
 * order LocationPoint items by distance from a reference point. groupByDistance uses
 * distanceMeters, so points whose distances round to the same meter share one bucket.
 */
package com.talronor.wszystko.util;

import com.talronor.wszystko.net.model.LocationPoint;
import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoUtils {
    /*
    Return distance in meters
     */

    public static long distanceMeters(LatLng latLng1, LatLng latLng2) {
        double lat1 = latLng1.latitude;
        double lat2 = latLng2.latitude;
        double lon1 = latLng1.longitude;
        double lon2 = latLng2.longitude;
        double R = 6371; // Radius of the earth in km
        double dLat = Math.toRadians(lat2 - lat1); // deg2rad below
        double dLon = Math.toRadians(lon2 - lon1);
        double a =
                Math.sin(dLat / 2.0) * Math.sin(dLat / 2.0) +
                        Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                                Math.sin(dLon / 2.0) * Math.sin(dLon / 2.0);
        // Haversine in asin form: a lies in [0,1], so c is the central angle in radians. Example:
        // two points 0.001° of latitude apart give c ≈ 1.745e-5 and about 111.19 m, which becomes
        // 111.
        double c = 2 * Math.asin(Math.sqrt(a));
        double distanceKm = R * c;
        // The "####" pattern has no fraction digits and no grouping, so the meters are rounded
        // half-even to a plain digit string that Long.valueOf can parse.
        DecimalFormat decimalFormat = new DecimalFormat("####");
        return Long.valueOf(decimalFormat.format(distanceKm * 1000.0));
    }

    /**
     * Reads results[0].geometry.location. An empty results array or a missing geometry, location,
     * lat or lng key raises JSONException and yields null.
     */
    public static LatLng parseLatLng(JSONObject jsonResult) {
        LatLng latLng = null;
        try {
            double lng = Double.valueOf(((JSONArray) jsonResult.get("results"))
                    .getJSONObject(0)
                    .getJSONObject("geometry")
                    .getJSONObject("location")
                    .getDouble("lng"));

            double lat = Double.valueOf(((JSONArray) jsonResult.get("results"))
                    .getJSONObject(0)
                    .getJSONObject("geometry")
                    .getJSONObject("location")
                    .getDouble("lat"));

            latLng = new LatLng(lat, lng);

        } catch (JSONException jsonException) {
            latLng = null;
        }
        return latLng;
    }

    /**
     * Returns a new list ordered by ascending rounded distance; points at the same meter keep
     * their input order. Example: distances 120, 45, 120 give the order second, first, third. An
     * empty input gives an empty list.
     */
    public static List<LocationPoint> groupByDistance(LatLng fromLatLng,
                                                      List<LocationPoint> locationList) {
        Map<Long, List<LocationPoint>> distanceMap = new HashMap<>();

        for (LocationPoint locationPoint : locationList) {
            long distance = distanceMeters(fromLatLng, new LatLng(locationPoint.getLatitude(),
                    locationPoint.getLongitude()));
            List<LocationPoint> list = distanceMap.get(distance);
            if (list == null) {
                list = new ArrayList<>();
                list.add(locationPoint);
                distanceMap.put(distance, list);
            } else {
                list.add(locationPoint);
                distanceMap.put(distance, list);
            }
        }

        List<Long> distanceList = new ArrayList<>();
        for (Long distance : distanceMap.keySet()) {
            distanceList.add(distance);
        }
        // HashMap key order is arbitrary, so the distances are sorted before the buckets are
        // flattened.
        Collections.sort(distanceList);

        List<LocationPoint> sortedList = new ArrayList<>();
        for (Long key : distanceList) {
            for (LocationPoint locationPoint : distanceMap.get(key)) {
                sortedList.add(locationPoint);
            }
        }
        return sortedList;
    }
}
