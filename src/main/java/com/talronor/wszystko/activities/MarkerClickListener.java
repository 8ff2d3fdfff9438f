/*
 * Marker tap handler for the map. It cancels any pending tap, counts the event and turns the
 * marker's title into a numeric id for the fragment's selectMarker.
 */
package com.talronor.wszystko.activities;

import android.util.Log;

class MarkerClickListener implements com.google.android.gms.maps.GoogleMap.OnMarkerClickListener {

    final MapFragment mapFragment;

    MarkerClickListener(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
        mapFragment.pendingTap = false;
        // The fragment shares eventCounter with MyLocationChangeListener.
        mapFragment.eventCounter++;
        Log.d("Position", "value: " + mapFragment.eventCounter);
        if (marker != null) {
            Log.e("error", "latitude = " + marker.getPosition().latitude + ", longitude = " + marker.getPosition().longitude);

            // Marker ids carry a state prefix followed by the numeric id
            if (marker.getTitle().contains("ACTIVE_")) {
                // For a title of "ACTIVE_42" this selects marker 42. A remainder that is not a
                // number throws NumberFormatException.
                mapFragment.selectMarker(Long.valueOf(marker.getTitle().replace("ACTIVE_", "")));
            } else if (marker.getTitle().contains("DEFAULT_")) {
                mapFragment.selectMarker(Long.valueOf(marker.getTitle().replace("DEFAULT_", "")));
            }
            // Returning true consumes the tap, so the map skips its default marker behavior. This
            // happens even when the title has neither prefix.
            return true;
        }
        // false lets the map handle a null marker in its usual way.
        return false;
    }
}
