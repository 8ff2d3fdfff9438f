/*
 * Posts an empty form to the logout endpoint and relays start and reply to a LogoutListener; start
 * may run only once.
 */
package com.talronor.wszystko.net.task;

import android.content.Context;

import com.talronor.wszystko.net.model.BaseResponse;

public class LogoutRequest implements RequestListener {

	LogoutListener listener = null;
	ListRequestTask task = null;
	
	public LogoutRequest(Context context, LogoutListener listener) {
		this.listener = listener;
		// Logout sends no params, so the list is null.
		task = new ListRequestTask(context, this, "logout", null);
	}

	public void start() {
		task.execute();
	}
	
	@Override
	public void onStart() {
		if (listener != null) {
			listener.onLogoutStart();
		}
	}

	@Override
	public void onResponse(BaseResponse response) {
		try {
			if (listener != null) {
				listener.onLogoutResponse(response);
			}
		} catch (Exception ex) {
			// A listener exception is printed and followed by a second call with null.
			ex.printStackTrace();
			if (listener != null) {
				listener.onLogoutResponse(null);
			}
		}
	}

}
