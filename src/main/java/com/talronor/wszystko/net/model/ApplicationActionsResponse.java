/*
 * Parses an HTTP reply whose object holds currentLocationAction.applicationActions, turning each
 * array entry into a BeaconInfo that getActions returns in array order.
 */
package com.talronor.wszystko.net.model;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;

import com.talronor.wszystko.beacon.BeaconInfo;

public class ApplicationActionsResponse extends BaseResponse {

	private List actions = new ArrayList();
	
	public ApplicationActionsResponse(HttpResponse response) throws JSONException {
		super(response);
		// Both keys must exist, or getJSONObject or getJSONArray throws JSONException out of the
		// constructor.
		JSONArray array = jsonObject.getJSONObject("currentLocationAction").getJSONArray("applicationActions");
		
		for (int i=0; i<array.length();i++) {
			actions.add(new BeaconInfo(array.getJSONObject(i)));
		}
	}
	
	public List<BeaconInfo> getActions() {
		return actions;
	}
}
