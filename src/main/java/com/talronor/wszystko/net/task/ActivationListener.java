/*
 * Callbacks for an activation check: a start signal, then the response.
 */
package com.talronor.wszystko.net.task;

import com.talronor.wszystko.net.model.BaseResponse;

public interface ActivationListener {

	public void onActivationStart();
	public void onResult(BaseResponse response);
	
}
