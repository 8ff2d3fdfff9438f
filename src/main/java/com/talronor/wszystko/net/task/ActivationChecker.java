/*
 * Wraps a "checkUserActivation" request built from the caller's parameter list. It relays the
 * task's start and response callbacks to an optional ActivationListener, and start runs the
 * request.
 */
package com.talronor.wszystko.net.task;

import android.content.Context;

import com.talronor.wszystko.net.model.BaseResponse;

import java.util.List;

public class ActivationChecker implements RequestListener {

	ActivationListener listener = null;
	ListRequestTask task;
	
	public ActivationChecker(Context context, ActivationListener listener, List params) {
		
		this.listener = listener;
		task = new ListRequestTask(context, this, "checkUserActivation", params);
		
	}
	
	@Override
	public void onStart() {
		if (listener != null) listener.onActivationStart();
	}
	
	@Override
	public void onResponse(BaseResponse response) {
		try {
			if (listener != null) listener.onResult(response);
		} catch (Exception ex) {
			ex.printStackTrace();
			// If the listener's own onResult throws, it is called a second time, now with null.
			if (listener != null) listener.onResult(null);
		}
	}
	
	public void start() {
		task.execute();
	}
	
}
