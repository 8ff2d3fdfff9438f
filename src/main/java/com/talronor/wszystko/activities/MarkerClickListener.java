package com.talronor.wszystko.activities;

import android.util.Log;

/**
 * Map marker callback: it clears the fragment's pending tap, counts the event and selects the
 * marker whose id follows a state prefix.
 */
class MarkerClickListener implements com.google.android.gms.maps.i {

    final MapFragment mapFragment;

    MarkerClickListener(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public boolean a(com.google.android.gms.maps.model.e marker) {
        mapFragment.pendingTap = false;
        mapFragment.eventCounter++;
        Log.d("Position", "value: " + mapFragment.eventCounter);
        if (marker != null) {
            Log.e("error", "latitude = " + marker.a().a + ", longitude = " + marker.a().b);

            // Marker ids carry a state prefix followed by the numeric id
            if (marker.b().contains("ACTIVE_")) {
                // The prefix is stripped and the rest is parsed as a long, so "ACTIVE_42" selects
                // 42. A rest that is not a number throws NumberFormatException.
                mapFragment.selectMarker(Long.valueOf(marker.b().replace("ACTIVE_", "")));
            } else if (marker.b().contains("DEFAULT_")) {
                mapFragment.selectMarker(Long.valueOf(marker.b().replace("DEFAULT_", "")));
            }
            // A non-null marker always returns true, even when its id carries neither prefix.
            return true;
        }
        return false;
    }
}
