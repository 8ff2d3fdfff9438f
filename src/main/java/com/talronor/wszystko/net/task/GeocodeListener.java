package com.talronor.wszystko.net.task;

import com.google.android.gms.maps.model.LatLng;

/**
 * onStart3 fires before the lookup; onLocation gets null on failure.
 */
public interface GeocodeListener {

	public void onStart3();
	
	public void onLocation(LatLng location);
	
}
