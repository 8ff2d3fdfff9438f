/*
 * Logout callbacks: start, then the reply, or null after a failure.
 */
package com.talronor.wszystko.net.task;

import com.talronor.wszystko.net.model.BaseResponse;

public interface LogoutListener {

	public void onLogoutStart();
	public void onLogoutResponse(BaseResponse response);
}
