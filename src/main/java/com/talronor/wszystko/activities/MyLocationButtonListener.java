/*
 * Handler for the map's my-location button. It turns on location tracking and, if location is
 * enabled, shows the location dialog, clears the main search and requests nearby data.
 */
package com.talronor.wszystko.activities;

class MyLocationButtonListener implements com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener {
    final MapFragment mapFragment;

    MyLocationButtonListener(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public boolean onMyLocationButtonClick() {
        mapFragment.pendingTap = false;

        // Tracking is switched on even when location is off or there is no context.
        mapFragment.locationTracking = true;
        if (mapFragment.getContext() != null && BeaconActivity.isLocationEnabled(mapFragment.getContext())) {
            mapFragment.locationDialog.show();
            if (mapFragment.getActivity() != null) {
                ((MainActivity) mapFragment.getActivity()).clearMapSearch();
            }
            mapFragment.dialogShown = true;
            mapFragment.requestNearby();
            // Both paths return false, so the map still performs its own default my-location
            // action.
            return false;
        }

        return false;
    }
}
