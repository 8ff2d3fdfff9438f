/*
 * Collects LocationPoint entries from the body's pointResponse array, leaving an empty list when
 * the key or the array is missing.
 */
package com.talronor.wszystko.net.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointsResponse extends BaseResponse {

	private ArrayList points = new ArrayList();

	public PointsResponse(BaseResponse response) {
		super(response);
		loadPoints();
	}

	private void loadPoints() {
		if (jsonObject != null && jsonObject.has("pointResponse")) {
			JSONArray array = jsonObject.optJSONArray("pointResponse");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					// Entries that are not objects, and points that throw while parsing, are
					// skipped, so the list can be shorter than the array.
					JSONObject obj = array.optJSONObject(i);
					if (obj != null) {
						try {
							LocationPoint info = new LocationPoint(obj);
							points.add(info);
						} catch (JSONException e) {

						}
					}
				}
			}
		}
	}

	public ArrayList getPoints() {
		return points;
	}
}
