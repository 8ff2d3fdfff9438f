/*
 * Holds one map point parsed from a JSON object: its messages as BeaconInfo entries, its
 * coordinates, address parts and beacon id. The source object stays in the protected json field.
 */
package com.talronor.wszystko.net.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.talronor.wszystko.beacon.BeaconInfo;

public class LocationPoint {

	protected JSONObject json;

	private ArrayList messages;
	private double latitude;
	private double longitude;
	private String street;
	private String city;
	private String postCode;
	private long beaconId;
	
	public LocationPoint(JSONObject json) throws JSONException {
		this.json = json;
		// Every field, the coordinates included, is read only when messages is present; otherwise
		// messages stays null and the numbers stay 0.
		if (this.json.has("messages")) {
			JSONArray messagesArray = this.json.getJSONArray("messages");
			
			messages = new ArrayList();
			for (int i=0; i<messagesArray.length(); i++) {
				messages.add(new BeaconInfo(messagesArray.getJSONObject(i)));
			}
			// Each optional key is read only if present, so a point without longitude keeps 0.0
			// there.
			if (this.json.has("latitude")) latitude = this.json.getDouble("latitude");
			if (this.json.has("longitude")) longitude = this.json.getDouble("longitude");
			if (this.json.has("street")) street = this.json.getString("street");
			if (this.json.has("city")) city = this.json.getString("city");
			if (this.json.has("postCode")) postCode = this.json.getString("postCode");
			if (this.json.has("beaconId")) beaconId = this.json.getLong("beaconId");
		}
	}
	
	public long getBeaconId() {
		return beaconId;
	}	
	public double getLatitude() {
		return latitude;
	}	
	public double getLongitude() {
		return longitude;
	}	
	public ArrayList getMessages() {
		return messages;
	}
}
