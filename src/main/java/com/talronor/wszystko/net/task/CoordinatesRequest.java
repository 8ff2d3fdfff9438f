/*
 * Sends the device id and a position to "coordinates" and returns the points from the answer,
 * grouped by their distance from that same position. The position is also saved to default shared
 * preferences as soon as the object is built, even if start is never called. The latitude and
 * longitude fields keep the position for onResponse, which uses it as the grouping centre.
 */
package com.talronor.wszystko.net.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.talronor.wszystko.net.model.BaseResponse;
import com.talronor.wszystko.net.model.PointsResponse;
import com.talronor.wszystko.util.GeoUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CoordinatesRequest implements RequestListener {

	CoordinatesListener listener = null;
	ListRequestTask task;
	double latitude;
	double longitude;
	
	public CoordinatesRequest(Context context, CoordinatesListener listener, double latitude, double longitude) {
		
		this.listener = listener;
		this.latitude = latitude;
		this.longitude = longitude;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = sp.edit();						
		e.putString("last_latitude", String.valueOf(latitude));
		e.putString("last_longitude", String.valueOf(longitude));
		// apply writes the two values in the background, and they are stored as decimal text
		// rather than as floats.
		e.apply();
		
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		params.add(new BasicNameValuePair("deviceUniqueId", androidId));
		params.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
		params.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));
		
		task = new ListRequestTask(context, this, "coordinates", params);
		
	}
	
	@Override
	public void onStart() {
		if (listener != null) listener.onRequestStart();
	}
	
	@Override
	public void onResponse(BaseResponse response) {
		
		// Starts empty so the catch block can still hand over a list: it stays empty if
		// PointsResponse fails, and holds the ungrouped points if grouping or the listener fails.
		ArrayList list = new ArrayList();
		
		try {
			if (listener != null) {
				
				list = new PointsResponse(response).getPoints();
				listener.onResult(GeoUtils.groupByDistance(new LatLng(latitude, longitude), list));
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if (listener != null) listener.onResult(list);
		}
		
	}
	
	public void start() {
		task.execute();
	}
	
}
