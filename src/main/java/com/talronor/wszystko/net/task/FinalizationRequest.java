/*
 * Builds a JSON finalization body from a BeaconNotice, the current cart and the device id, and
 * posts it to "action" when start is called. The response is passed on together with the same
 * notice, and there is no start callback.
 */
package com.talronor.wszystko.net.task;

import android.content.Context;
import android.provider.Settings;

import com.talronor.wszystko.beacon.BeaconJson;
import com.talronor.wszystko.beaconmodel.BeaconNotice;
import com.talronor.wszystko.net.model.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class FinalizationRequest implements RequestListener {
	
	FinalizationListener listener = null;
	JsonRequestTask task;
	BeaconNotice basket;

	public FinalizationRequest(Context context, FinalizationListener listener, BeaconNotice basket) {
		
		this.listener = listener;
		this.basket = basket;
		
		JSONObject params = new JSONObject();
		try {
			params.put("appType", "finalization");
			// basket must be non-null, because this call sits outside any null check and only
			// JSONException is caught.
			params.put("id", basket.getActionId());
			params.put("clientBasket", BeaconJson.cartToJson());
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			params.put("deviceUniqueId", androidId);
			params.put("beacon", BeaconJson.beaconToJson(basket.getBeacon()));
		}
		catch (JSONException ex) {
			
		}
		
		// Keys are added in order, so a JSONException midway keeps the earlier keys. The task is
		// made whenever at least one key is present; otherwise it stays null and start does
		// nothing.
		if (params.length() > 0) {
			task = new JsonRequestTask(context, this, "action", params);
		}
		
	}
	
	@Override
	public void onStart() {		
	}
	
	@Override
	public void onResponse(BaseResponse response) {
		if (listener != null) {
			listener.onFinalized(response, basket);
		}
	}
	
	public void start() {
		if (task != null) task.execute();
	}

}
