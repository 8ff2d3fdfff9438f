/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.model.Marker): a marker the
 * map keeps (id "m0", "m1"... as the real map gives them, position, title, icon); nothing is drawn.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final String id;
    private final List<Marker> owner;
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;

    /** Made by GoogleMap.addMarker only (not public in the real class either). */
    public Marker(String id, MarkerOptions options, List<Marker> owner) {
        this.id = id;
        this.owner = owner;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void remove() {
        owner.remove(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Marker && ((Marker) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
