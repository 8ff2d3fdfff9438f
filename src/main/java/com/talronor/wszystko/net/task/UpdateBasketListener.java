package com.talronor.wszystko.net.task;

import com.talronor.wszystko.net.model.BaseResponse;

public interface UpdateBasketListener {

	/** Called as the request starts. */
	public void onUpdateBasketStart();

	/**
	 * Called with null when the request failed or after the first call threw.
	 */
	public void onResponse(BaseResponse response);
}
