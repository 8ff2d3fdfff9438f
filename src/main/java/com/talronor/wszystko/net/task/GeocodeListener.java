package com.talronor.wszystko.net.task;

import com.google.android.gms.maps.model.LatLng;

/**
 * onStart2 fires before the lookup; onLocation gets null on failure.
 */
public interface GeocodeListener {

	public void onStart2();
	
	public void onLocation(LatLng location);
	
}
