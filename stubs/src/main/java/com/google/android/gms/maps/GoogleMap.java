/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.GoogleMap). It draws nothing:
 * it keeps the markers and the camera position, calls the camera-change listener after each camera
 * move, and while the my-location layer is on it takes the fixes of Android's own LocationManager
 * (every enabled provider but "passive", starting with the newest last-known fix) and hands each to
 * the my-location-change listener on the main thread. As the map is not drawn, a person's taps come
 * from the host through the stand-in-only clickMarker / clickMyLocationButton, which act as the
 * real map does on a tap; getMarkers (stand-in only) shows what the map would show.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * No main-thread check: the real map throws IllegalStateException when called from another thread.
 */
public final class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final Context context;
    private final List<Marker> markers = new ArrayList<>();
    private int nextMarkerId = 0;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2.0f, 0f, 0f);
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private boolean myLocationEnabled = false;
    private Location myLocation;
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
        }
    };

    GoogleMap(Context context) {
        this.context = context.getApplicationContext();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, markers);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(cameraPosition);
        }
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once; the real map moves the camera over time.
        moveCamera(update);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        this.myLocationButtonClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        this.myLocationChangeListener = listener;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!enabled) {
            locationManager.removeUpdates(locationListener);
            myLocation = null;
            return;
        }
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                newest = last;
            }
            locationManager.requestLocationUpdates(provider, 1000L, 0f, locationListener, Looper.getMainLooper());
        }
        if (newest != null) {
            final Location first = newest;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (myLocation == null) {
                        onFix(first);
                    }
                }
            });
        }
    }

    /** The phone's last location from the my-location layer, or null while it is off or has no fix. */
    public Location getMyLocation() {
        // Null while the layer is off, where the real getMyLocation throws IllegalStateException.
        return myLocation;
    }

    private void onFix(Location location) {
        if (!myLocationEnabled) {
            return;
        }
        myLocation = location;
        if (myLocationChangeListener != null) {
            myLocationChangeListener.onMyLocationChange(location);
        }
    }

    /** Stand-in only: the markers on the map now, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /**
     * Stand-in only: a person taps the marker. Unless the listener returns true, the camera
     * centres on the marker, as on the real map.
     */
    public void clickMarker(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            // No info window opens here; by default the real map also opens the marker's info
            // window.
            animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
    }

    /**
     * Stand-in only: a person taps the my-location button. Unless the listener returns true, the
     * camera moves to the phone's location when there is one, as on the real map.
     */
    public void clickMyLocationButton() {
        if (!myLocationEnabled) {
            return;
        }
        if ((myLocationButtonClickListener == null || !myLocationButtonClickListener.onMyLocationButtonClick())
                && myLocation != null) {
            animateCamera(CameraUpdateFactory.newLatLng(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())));
        }
    }
}
