package com.talronor.wszystko.net.task;

import com.google.android.gms.maps.model.LatLng;

/**
 * onGeocodeStart fires before the lookup; onLocation gets null on failure.
 */
public interface GeocodeListener {

	public void onGeocodeStart();
	
	public void onLocation(LatLng location);
	
}
