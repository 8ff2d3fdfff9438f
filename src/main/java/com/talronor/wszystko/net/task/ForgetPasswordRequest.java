/*
 * Sends the caller's parameter list to "forgetPassword" and relays start and response to an
 * optional ForgetPasswordListener once start runs the task.
 */
package com.talronor.wszystko.net.task;

import android.content.Context;

import com.talronor.wszystko.net.model.BaseResponse;

import java.util.List;

public class ForgetPasswordRequest implements RequestListener {

	ForgetPasswordListener listener = null;
	ListRequestTask task;
	
	public ForgetPasswordRequest(Context context, ForgetPasswordListener listener, List params) {
		
		this.listener = listener;
		task = new ListRequestTask(context, this, "forgetPassword", params);
		
	}
	
	@Override
	public void onStart() {
		if (listener != null) listener.onForgetPasswordStart();
	}
	
	@Override
	public void onResponse(BaseResponse response) {
		try {
			if (listener != null) listener.onResult(response);
		} catch (Exception ex) {
			ex.printStackTrace();
			// A listener whose onResult throws receives a second call with null.
			if (listener != null) listener.onResult(null);
		}
	}
	
	public void start() {
		task.execute();
	}
	
}
