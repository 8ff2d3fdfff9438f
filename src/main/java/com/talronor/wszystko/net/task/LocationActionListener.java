/*
 * Start callback, then the response paired with the location id it concerns.
 */
package com.talronor.wszystko.net.task;

import com.talronor.wszystko.net.model.BaseResponse;

public interface LocationActionListener {

	public void onTaskStarted();
	public void onResult(BaseResponse response, String locationId);
	
}
