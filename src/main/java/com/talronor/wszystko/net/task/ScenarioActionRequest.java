/*
 * Posts the current cart, the device id and the notice's beacon to "scenarioAction" with appType
 * "finalization" once start is called, then hands the response back with the same notice. It sends
 * no action id and has no start callback.
 */
package com.talronor.wszystko.net.task;

import android.content.Context;
import android.provider.Settings;

import com.talronor.wszystko.beacon.BeaconJson;
import com.talronor.wszystko.beaconmodel.BeaconNotice;
import com.talronor.wszystko.net.model.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ScenarioActionRequest implements RequestListener {
	
	private ScenarioActionListener listener = null;
	private JsonRequestTask task;
	private BeaconNotice basket;

	public ScenarioActionRequest(Context context, ScenarioActionListener listener, BeaconNotice basket) {
		
		this.listener = listener;
		this.basket = basket;
		
		JSONObject params = new JSONObject();
		try {
			params.put("appType", "finalization");
			params.put("clientBasket", BeaconJson.cartToJson());
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			params.put("deviceUniqueId", androidId);
			// basket must be non-null, because only JSONException is caught here.
			params.put("beacon", BeaconJson.beaconToJson(basket.getBeacon()));
		}
		catch (JSONException ex) {
			
		}
		
		// A JSONException midway keeps the earlier keys. The task is null only when no key went
		// in, and then start does nothing.
		if (params.length() > 0) {
			task = new JsonRequestTask(context, this, "scenarioAction", params);
		}
		
	}
	
	@Override
	public void onStart() {		
	}
	
	@Override
	public void onResponse(BaseResponse response) {
		if (listener != null) {
			listener.onScenarioResult(response, basket);
		}
	}
	
	public void start() {
		if (task != null) task.execute();
	}

}
