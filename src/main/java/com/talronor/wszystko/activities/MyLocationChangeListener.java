/*
 * Location listener that, while tracking is on, asks for coordinates-based data whenever the
 * device has moved far enough. The first fix is only stored as a baseline. Each later fix is
 * measured against the last stored one, and only a move beyond the threshold replaces the baseline
 * and starts a CoordinatesRequest.
 */
package com.talronor.wszystko.activities;

import android.location.Location;
import android.util.Log;

import com.talronor.wszystko.net.task.CoordinatesRequest;

class MyLocationChangeListener implements com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener {

    final MapFragment mapFragment;

    MyLocationChangeListener(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public void onMyLocationChange(Location location) {
        Log.d("LocationChange", "onMyLocationChange");
        // Nothing is stored or counted until MyLocationButtonListener has enabled tracking.
        if (mapFragment.locationTracking) {
            mapFragment.eventCounter++;
            Log.d("Position", "value: " + mapFragment.eventCounter);
            if (mapFragment.lastLocation == null) {
                // The first fix becomes the baseline without any request.
                mapFragment.lastLocation = location;
            } else {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();

                double lastLatitude = mapFragment.lastLocation.getLatitude();
                double lastLongitude = mapFragment.lastLocation.getLongitude();

                double distance = MapFragment.distanceBetween(latitude, lastLatitude, longitude, lastLongitude, 0, 0);
                Log.d("LocationChanged", "Distance: " + distance);
                // Same threshold as CameraChangeListener. Smaller moves leave the baseline
                // unchanged, so slow drift adds up until one fix is more than 5000 from it.
                if (distance > 5000) {
                    mapFragment.lastLocation = location;
                    mapFragment.needsRefresh = true;

                    // A deferred refresh becomes a pending one, the same handover NearbyLoadTask
                    // makes before its own request.
                    if (mapFragment.deferredRefresh) {
                        mapFragment.deferredRefresh = false;
                        mapFragment.refreshPending = true;
                    }

                    // lastLocation was replaced just above, so the request carries the new fix's
                    // coordinates.
                    CoordinatesRequest request = new CoordinatesRequest(mapFragment.context, mapFragment.coordinatesListener, mapFragment.lastLocation.getLatitude(), mapFragment.lastLocation.getLongitude());
                    request.start();
                }
            }
        }
    }
}
