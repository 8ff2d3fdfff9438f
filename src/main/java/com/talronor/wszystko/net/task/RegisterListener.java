/*
 * Registration callbacks: start, then the reply, or null after a failure.
 */
package com.talronor.wszystko.net.task;

import com.talronor.wszystko.net.model.BaseResponse;

public interface RegisterListener {
	public void onRegisterStart();
	public void onResponse(BaseResponse response);
}
