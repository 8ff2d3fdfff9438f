/*
 * Turns a parsed scenario reply into BeaconMessage actions to run, BeaconWatch entries to watch
 * and a clear-cache flag. Each of the three keys is optional, but the body object itself is
 * required.
 */
package com.talronor.wszystko.net.model;

import android.util.Log;

import com.talronor.wszystko.beacon.BeaconMessage;
import com.talronor.wszystko.beacon.BeaconWatch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsResponse extends BaseResponse {

	private boolean clearCache = false;
	private List toRun = new ArrayList();
	private List toWatch = new ArrayList();

	public DetailsResponse(BaseResponse response) throws JSONException {
		super(response);
		// A null response also ends here, since the copy constructor then leaves jsonObject null.
		if (jsonObject == null)
			throw new JSONException("details response without a JSON object");
		// Logs the whole reply body at error level on every parse.
		Log.e("error", "details response = "+jsonObject.toString());
		if (jsonObject.has("toRun")) {
			JSONArray toRunJson = jsonObject.getJSONArray("toRun");
			for (int i = 0; i < toRunJson.length(); i++) {
				JSONObject action = toRunJson.getJSONObject(i);
				toRun.add(new BeaconMessage(action));
			}
		}
		if (jsonObject.has("toWatch")) {
			JSONArray toWatchJson = jsonObject.getJSONArray("toWatch");
			for (int i = 0; i < toWatchJson.length(); i++) {
				BeaconWatch beacon = new BeaconWatch(toWatchJson.getJSONObject(i));
				toWatch.add(beacon);
			}
		}
		// An absent key means false; a value that is neither a boolean nor a "true"/"false" string
		// throws JSONException.
		if (jsonObject.has("clearCache")) {
			clearCache = jsonObject.getBoolean("clearCache");
		} else {
			clearCache = false;
		}
	}

	public List getToRun() {
		return toRun;
	}

	public boolean getClearCache() {
		return clearCache;
	}
}
