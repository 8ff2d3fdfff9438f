/*
 * Callbacks for a password-reset request: a start signal, then the response.
 */
package com.talronor.wszystko.net.task;

import com.talronor.wszystko.net.model.BaseResponse;

public interface ForgetPasswordListener {

	public void onForgetPasswordStart();
	public void onResult(BaseResponse response);
	
}
