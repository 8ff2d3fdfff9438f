/*
 * Parses a scenario response into BeaconInfo entries from "toRun", BeaconWatch entries from
 * "toWatch" and a clearCache flag. Missing keys give empty lists and false. A malformed entry
 * throws JSONException out of the constructor, and onResult then marks the beacon as an error.
 */
package com.talronor.wszystko.beacon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScenarioResponse {
	private List toWatch;
	private List toRun;
	private boolean clearCache;

	public ScenarioResponse(JSONObject response) throws JSONException {
		toWatch = new ArrayList();
		toRun = new ArrayList();
		clearCache = false;

		if(response.has("toRun")) {
			JSONArray jsonArray = response.getJSONArray("toRun");
			for(int i=0; i<jsonArray.length(); i++) {
				toRun.add(new BeaconInfo(jsonArray.getJSONObject(i)));
			}
		}

		if(response.has("toWatch")) {
			JSONArray jsonArray = response.getJSONArray("toWatch");
			for(int i=0; i<jsonArray.length(); i++) {
				toWatch.add(new BeaconWatch(jsonArray.getJSONObject(i)));
			}

		}

		if(response.has("clearCache")) {
			// getBoolean also accepts the strings "true" and "false", and throws for any other
			// value.
			clearCache = response.getBoolean("clearCache");
		} else {
			clearCache = false;
		}
	}

	public List getToRun() {
		return toRun;
	}

	public List getToWatch() {
		return toWatch;
	}

	public boolean isClearCache() {
		return clearCache;
	}
}
