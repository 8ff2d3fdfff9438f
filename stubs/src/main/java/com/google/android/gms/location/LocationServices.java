/*
 * Stand-in for Google Play services (com.google.android.gms.location.LocationServices). There is
 * no fused location provider here: FusedLocationApi hands on the fixes of Android's own
 * LocationManager (every enabled provider but "passive", at the request's interval), starting
 * with the newest last-known fix, on the main thread, while the client stays connected.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
                                           final LocationListener listener) {
            // No connection check, where Play services throws IllegalStateException for a client
            // that is not connected; the request's priority is never read, only its interval.
            final LocationManager manager =
                    (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            android.location.LocationListener relay = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (client.isConnected()) {
                        listener.onLocationChanged(location);
                    } else {
                        manager.removeUpdates(this);
                    }
                }
            };
            Location newest = null;
            for (String provider : manager.getProviders(true)) {
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    continue;
                }
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
                // One LocationManager request per provider, so fixes from several providers all
                // reach the listener, not a single fused stream.
                manager.requestLocationUpdates(provider, request.getInterval(), 0f, relay, Looper.getMainLooper());
            }
            if (newest != null) {
                final Location first = newest;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (client.isConnected()) {
                            listener.onLocationChanged(first);
                        }
                    }
                });
            }
        }
    };

    private LocationServices() {
    }
}
