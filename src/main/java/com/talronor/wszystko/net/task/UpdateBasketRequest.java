/*
 * Posts the caller's JSON object to the updateBasket endpoint and relays start and reply to an
 * UpdateBasketListener.
 */
package com.talronor.wszystko.net.task;

import android.content.Context;

import com.talronor.wszystko.net.model.BaseResponse;

import org.json.JSONObject;

public class UpdateBasketRequest implements RequestListener {

	UpdateBasketListener listener = null;
	JsonRequestTask task = null;
	
	public UpdateBasketRequest(Context context, UpdateBasketListener listener, JSONObject params) {
		this.listener = listener;
		task = new JsonRequestTask(context, this, "updateBasket", params);
	}

	public void execute() {
		// Runs once only; calling execute again on the same request throws.
		task.execute();
	}
	
	@Override
	public void onStart() {
		if (listener != null) {
			listener.onUpdateBasketStart();
		}
	}

	@Override
	public void onResponse(BaseResponse response) {
		try {
			if (listener != null) {
				listener.onResponse(response);
			}
		} catch (Exception ex) {
			// A listener exception is printed and followed by one more call with null.
			ex.printStackTrace();
			if (listener != null) {
				listener.onResponse(null);
			}
		}
	}

}
