/*
 * Sends the caller's JSON object to "confirmBasket" and relays start and response to an optional
 * BasketConfirmListener. Nothing is sent until start is called.
 */
package com.talronor.wszystko.net.task;

import android.content.Context;

import com.talronor.wszystko.net.model.BaseResponse;

import org.json.JSONObject;

public class BasketConfirmer implements RequestListener {
	
	BasketConfirmListener listener = null;
	JsonRequestTask task;

	public BasketConfirmer(Context context, BasketConfirmListener listener, JSONObject params) {
		
		this.listener = listener;
		task = new JsonRequestTask(context, this, "confirmBasket", params);
		
	}
	
	@Override
	public void onStart() {
		if (listener != null) listener.onConfirmBasketStart();
	}
	
	@Override
	public void onResponse(BaseResponse response) {
		try {
			if (listener != null) listener.onResult(response);
		} catch (Exception ex) {
			ex.printStackTrace();
			// A listener whose onResult throws is called again with null, so it may see two
			// results for one request.
			if (listener != null) listener.onResult(null);
		}
	}
	
	public void start() {
		task.execute();
	}

}
