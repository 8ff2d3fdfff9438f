/*
 * Posts a notice's app type and action id, with the device id, to the scenarioAction endpoint as
 * JSON. It then parses the reply as a DetailsResponse and echoes the notice and scenario key back
 * to a ScenarioListener.
 */
package com.talronor.wszystko.net.task;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import com.talronor.wszystko.beaconmodel.BeaconNotice;
import com.talronor.wszystko.net.model.BaseResponse;
import com.talronor.wszystko.net.model.DetailsResponse;

public class ScenarioRequest implements RequestListener {

	private ScenarioListener listener = null;
	private JsonRequestTask task;
	private BeaconNotice action;
	private String scenarioKey;
	
	public ScenarioRequest(Context context, ScenarioListener listener, BeaconNotice action, String scenarioKey) {
		this.listener = listener;
		this.action = action;
		this.scenarioKey = scenarioKey;
		JSONObject json = new JSONObject();
		try {
			json.put("appType", action.getAppType());
			json.put("id", action.getActionId());
			json.put("deviceUniqueId", Settings.Secure.getString(context.getContentResolver(), "android_id"));
		} catch (JSONException e) {
			// leave empty
		}
		// If no key was added, no task exists, execute does nothing and the listener is never
		// called.
		if (json.length() > 0)
			task = new JsonRequestTask(context, this, "scenarioAction", json);
	}
	
	public void execute() {
		if (task != null)
			task.execute();
	}
	
	@Override
	public void onStart() {
		// do nothing !!!
	}

	@Override
	public void onResponse(BaseResponse response) {
		if (listener != null) {
			try {
				// A null response or a body without an object throws here, so the listener
				// receives null.
				DetailsResponse details = new DetailsResponse(response);
				listener.onScenarioResponse(details, this.action, scenarioKey);
			} catch (JSONException e) {
				listener.onScenarioResponse(null, this.action, scenarioKey);
			}
		}
	}

}
