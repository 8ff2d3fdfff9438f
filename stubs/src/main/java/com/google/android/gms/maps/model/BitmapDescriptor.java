/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.model.BitmapDescriptor): a
 * marker image; here only the hue of the default marker it stands for is kept, nothing is drawn.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
