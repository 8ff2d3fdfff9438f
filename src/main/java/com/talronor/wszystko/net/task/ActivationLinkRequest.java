/*
 * Posts form params to the sendActivationLink endpoint and forwards the task's start and reply to
 * an ActivationLinkListener.
 */
package com.talronor.wszystko.net.task;

import android.content.Context;

import com.talronor.wszystko.net.model.BaseResponse;

import java.util.List;

public class ActivationLinkRequest implements RequestListener {

	ActivationLinkListener listener = null;
	ListRequestTask task = null;
	
	public ActivationLinkRequest(Context context, ActivationLinkListener listener, List params) {
		this.listener = listener;
		task = new ListRequestTask(context, this, "sendActivationLink", params);
	}

	public void start() {
		// Call this once only, because an AsyncTask cannot run twice.
		task.execute();
	}
	
	@Override
	public void onStart() {
		if (listener != null) {
			listener.onCheckStart();
		}
	}

	@Override
	public void onResponse(BaseResponse response) {
		// If the listener throws while handling the reply, it is called once more with null.
		try {
			if (listener != null) {
				listener.onResponse(response);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if (listener != null) {
				listener.onResponse(null);
			}
		}
	}

}
