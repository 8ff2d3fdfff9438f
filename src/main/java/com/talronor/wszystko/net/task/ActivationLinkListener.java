/*
 * Callbacks for the activation-link request: start, then the reply or null.
 */
package com.talronor.wszystko.net.task;

import com.talronor.wszystko.net.model.BaseResponse;

public interface ActivationLinkListener {

	public void onCheckStart();
	public void onResponse(BaseResponse response);
}
