/*
 * Background task that waits for the map camera to settle and then requests data for the last
 * camera target. CameraChangeListener keeps pushing the shared idle deadline forward while it
 * runs. doInBackground only sleeps, and onPostExecute, on the UI thread, clears the moving flag
 * and starts a CoordinatesRequest.
 */
package com.talronor.wszystko.activities;

import android.os.AsyncTask;
import android.util.Log;

import com.talronor.wszystko.net.task.CoordinatesRequest;
import com.google.android.gms.maps.model.LatLng;

class NearbyLoadTask extends AsyncTask<Void, Void, Void> {

    final MapFragment mapFragment;

    NearbyLoadTask(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.d("CameraChange", "doInBackground");
        try {
            // Wait until the camera has stopped moving
            while (mapFragment.cameraIdleDeadline > System.nanoTime()) {
                // If the deadline is still ahead, it is reset to one second from now and the loop
                // sleeps one second. After an undisturbed sleep the deadline has passed, so the
                // wait ends about a second after the last far camera move.
                mapFragment.cameraIdleDeadline = System.nanoTime() + 1000000000L;
                Thread.sleep(1000);
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, and onPostExecute still runs.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Uses the target stored by the latest far move, not the position at the time the task
        // started.
        LatLng latLng = mapFragment.lastCameraPosition.target;
        mapFragment.cameraMoving = false;
        mapFragment.nearbyLoaded = true;

        if (mapFragment.deferredRefresh) {
            mapFragment.deferredRefresh = false;
            mapFragment.refreshPending = true;
        }

        // getContext() must be non-null here, meaning the fragment is still attached when the task
        // finishes.
        CoordinatesRequest request = new CoordinatesRequest(mapFragment.getContext().getApplicationContext(), mapFragment.coordinatesListener, latLng.latitude, latLng.longitude);
        request.start();
    }
}
