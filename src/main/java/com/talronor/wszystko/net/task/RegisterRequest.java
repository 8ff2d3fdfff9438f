/*
 * Posts the caller's form params to the register endpoint and relays start and reply to a
 * RegisterListener.
 */
package com.talronor.wszystko.net.task;

import android.content.Context;

import com.talronor.wszystko.net.model.BaseResponse;

import java.util.List;

public class RegisterRequest implements RequestListener {

	RegisterListener listener = null;
	ListRequestTask task = null;
	
	public RegisterRequest(Context context, RegisterListener listener, List params) {
		this.listener = listener;
		task = new ListRequestTask(context, this, "register", params);
	}

	public void execute() {
		// Call this once only; a second execute on the same task throws.
		task.execute();
	}
	
	@Override
	public void onStart() {
		if (listener != null) {
			listener.onRegisterStart();
		}
	}

	@Override
	public void onResponse(BaseResponse response) {
		try {
			if (listener != null) {
				listener.onResponse(response);
			}
		} catch (Exception ex) {
			// A listener exception leads to one more call with null.
			ex.printStackTrace();
			if (listener != null) {
				listener.onResponse(null);
			}
		}
	}

}
