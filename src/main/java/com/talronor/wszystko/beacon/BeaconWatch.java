/*
 * Parses one "toWatch" entry: appType from the top level, and distance transition, uuid, major and
 * minor from an optional paramsToObserve object. Missing keys leave null or 0, and only the
 * distance is exposed; updateBeacons compares it with a beacon's transition.
 */
package com.talronor.wszystko.beacon;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BeaconWatch {
	private BeaconTransition distance;
	private String appType;

	private UUID uuid;
	private int major;
	private int minor;

	public BeaconWatch(JSONObject object) throws JSONException {
		if(object.has("appType")) {
			appType = object.getString("appType");
		}

		if(object.has("paramsToObserve")) {
			JSONObject paramsToObserve = object.getJSONObject("paramsToObserve");

			if(paramsToObserve.has("distance")) {
				distance = BeaconDistances.parseTransition(paramsToObserve.getString("distance"));
			}

			if(paramsToObserve.has("uuid")) {
				// UUID.fromString throws IllegalArgumentException, not JSONException, for a
				// malformed uuid.
				uuid = UUID.fromString(paramsToObserve.getString("uuid"));
			}

			if(paramsToObserve.has("major")) {
				major = paramsToObserve.getInt("major");
			}

			if(paramsToObserve.has("minor")) {
				minor = paramsToObserve.getInt("minor");
			}
		}
	}

	public BeaconTransition getDistance() {
		return distance;
	}
}
