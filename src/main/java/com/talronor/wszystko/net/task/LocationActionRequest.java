/*
 * Reports a beacon seen in range to the "scenarioAction" endpoint with appType "locationAction".
 * The constructor builds the JSON body from BeaconInRangeData and, as a side effect, sets the
 * data's region from the classified distance. start sends the request and cancel stops it. The
 * result goes to the listener with the location id taken from the data's address.
 */
package com.talronor.wszystko.net.task;

import android.content.Context;
import android.provider.Settings;

import com.talronor.wszystko.MyApplication;
import com.talronor.wszystko.beacon.BeaconDistances;
import com.talronor.wszystko.beacon.BeaconDistance;
import com.talronor.wszystko.beacon.BeaconInRangeData;
import com.talronor.wszystko.beacon.BeaconTransition;
import com.talronor.wszystko.net.model.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationActionRequest implements RequestListener {
	
	private LocationActionListener listener = null;
	private JsonRequestTask task;
	private String locationId;

	public LocationActionRequest(Context context, LocationActionListener listener, BeaconInRangeData data) {
		
		this.listener = listener;
		this.locationId = data.getAddress();
		
		MyApplication application = (MyApplication) context.getApplicationContext();
		String androidId = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		JSONObject params = new JSONObject();
		try {
			params.put("appType", "locationAction");
			
			// A null or empty ANDROID_ID is sent as "", so the key is always present.
			if (androidId == null || androidId.equals("")) params.put("deviceUniqueId", "");
			else params.put("deviceUniqueId", androidId);
			
			JSONObject beacon = new JSONObject();
			beacon.put("uuid", data.getUuid());
			beacon.put("major", data.getMajor());
			beacon.put("minor", data.getMinor());
			
			BeaconDistance d = BeaconDistances.classify(data.getDistance());
			switch (d) {
			case Far:
			// Far and any other classification share one branch, so an unrecognised distance is
			// reported as "far;in" with region OutToFar; Near, by contrast, gives "near;in" and
			// FarToNear.
			default:
				beacon.put("distance", "far;in");
				data.setRegion(BeaconTransition.OutToFar);
				break;
			case Near:
				beacon.put("distance", "near;in");
				data.setRegion(BeaconTransition.FarToNear);
				break;
			case Immediate:
				beacon.put("distance", "immediate;in");
				data.setRegion(BeaconTransition.NearToImmediate);
				break;
			}
			
			JSONObject beaconParams = new JSONObject();
			beaconParams.put("latitude", data.getMinDistance());
			beaconParams.put("longitude", data.getMaxDistance());
			beaconParams.put("temp", data.getTemperature());
			beaconParams.put("battery", data.getBatteryLevel());
			beacon.put("params", beaconParams);
			
			params.put("beacon", beacon);
		}
		catch (JSONException ex) {
			// The task is still created, with whatever keys were added before the failure.
			ex.printStackTrace();
		}
		
		task = new JsonRequestTask(context, this, "scenarioAction", params);
		
	}
	
	@Override
	public void onStart() {
		if (listener != null) listener.onTaskStarted();
	}
	
	@Override
	public void onResponse(BaseResponse response) {
		try {
			if (listener != null) listener.onResult(response, locationId);
		} catch (Exception ex) {
			ex.printStackTrace();
			// Also reached when the listener itself throws; it is then called again with both
			// arguments null.
			if (listener != null) listener.onResult(null, null);
		}
	}
	
	public void start() {
		if (task != null) task.execute();
	}

	
	public void cancel() {
		if (task != null) task.cancel(true);
	}
	
	
}
