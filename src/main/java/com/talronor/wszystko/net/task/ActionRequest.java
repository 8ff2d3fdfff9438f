/*
 * Sends a beacon notice to the action endpoint as a JSON body and hands the reply to the listener
 * as a BasketResponse.
 */
package com.talronor.wszystko.net.task;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import com.talronor.wszystko.beacon.BeaconJson;
import com.talronor.wszystko.beaconmodel.BeaconNotice;
import com.talronor.wszystko.net.model.BasketResponse;
import com.talronor.wszystko.net.model.BaseResponse;

public class ActionRequest implements RequestListener {

	private ActionListener listener = null;
	private JsonRequestTask task;
	private BeaconNotice action;
	
	public ActionRequest(Context context, ActionListener listener, BeaconNotice action) {
		this.listener = listener;
		this.action = action;
		JSONObject json = new JSONObject();
		try {
			json.put("appType", action.getAppType());
			// The same action id goes out as both id and messageId.
			json.put("id", action.getActionId());
			json.put("messageId", action.getActionId());
			json.put("uniqueId", Settings.Secure.getString(context.getContentResolver(), "android_id"));
			if (action.getBeacon() != null)
				json.put("beacon", BeaconJson.beaconToJson(action.getBeacon()));
		} catch (JSONException e) {
			// leave empty
		}
		// A failed put keeps the keys added before it; only a fully empty body skips the task, and
		// then execute does nothing and the listener is never called.
		if (json.length() > 0)
			task = new JsonRequestTask(context, this, "action", json);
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
				// A null response still yields a BasketResponse whose getters return null or
				// Unknown, since no message object is read.
				BasketResponse basketResponse = new BasketResponse(response);
				listener.onActionResponse(basketResponse, this.action);
			} catch (JSONException e) {
				listener.onActionResponse(null, this.action);
			}
		}
	}

}
