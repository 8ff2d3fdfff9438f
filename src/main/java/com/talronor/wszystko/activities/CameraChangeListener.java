/*
 * Map camera listener that starts a nearby-data reload only after the camera target has moved far
 * enough and then come to rest. Every camera change marks the fragment's camera as moving. A move
 * past the threshold pushes the idle deadline one second ahead and launches a NearbyLoadTask,
 * unless one is already running; a running task simply keeps waiting on the later deadline.
 */
package com.talronor.wszystko.activities;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.CameraPosition;

class CameraChangeListener implements com.google.android.gms.maps.GoogleMap.OnCameraChangeListener {
    final MapFragment mapFragment;

    CameraChangeListener(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        mapFragment.cameraMoving = true;
        // On the very first call the position is compared with itself, so the distance is 0 and no
        // reload starts.
        if(mapFragment.lastCameraPosition == null){
            mapFragment.lastCameraPosition = position;
        }
        double latitude = position.target.latitude;
        double longitude = position.target.longitude;

        double lastLatitude = mapFragment.lastCameraPosition.target.latitude;
        double lastLongitude = mapFragment.lastCameraPosition.target.longitude;

        double distance = MapFragment.distanceBetween(latitude, lastLatitude, longitude, lastLongitude, 0, 0);
        if (distance > 5000) {
            // 1000000000 ns is one second. NearbyLoadTask polls this deadline and waits until it
            // has passed.
            mapFragment.cameraIdleDeadline = System.nanoTime() + 1000000000L;
            mapFragment.lastCameraPosition = position;
            // A task created here is never executed. It reports PENDING, so the check below still
            // replaces it with a fresh task and runs that one.
            if (mapFragment.nearbyTask == null) {
                mapFragment.nearbyTask = new NearbyLoadTask(mapFragment);
            }
            if (!mapFragment.nearbyTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                mapFragment.nearbyTask = new NearbyLoadTask(mapFragment);
                mapFragment.nearbyTask.execute();
            }
        }
    }
}
