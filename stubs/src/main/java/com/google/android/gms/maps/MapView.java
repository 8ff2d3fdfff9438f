/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.MapView): a view that holds
 * one GoogleMap stand-in and hands it out through getMapAsync (on the main thread, after the call
 * returns, as the real one does). It draws nothing; the lifecycle calls the host must forward are
 * accepted, and onDestroy stops the map's my-location updates.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private GoogleMap map;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap(getContext());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /**
     * Empty, as are onResume, onPause and onLowMemory: getMapAsync works without them and the
     * saved state is ignored.
     */
    public final void onCreate(Bundle savedInstanceState) {
    }

    public final void onResume() {
    }

    public final void onPause() {
    }

    public final void onDestroy() {
        if (map != null) {
            map.setMyLocationEnabled(false);
        }
    }

    public final void onLowMemory() {
    }
}
