/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.CameraUpdate): a camera move,
 * made by CameraUpdateFactory and given to GoogleMap.moveCamera / animateCamera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    /** NaN keeps the current zoom. */
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition from) {
        return new CameraPosition(target, Float.isNaN(zoom) ? from.zoom : zoom, from.tilt, from.bearing);
    }
}
