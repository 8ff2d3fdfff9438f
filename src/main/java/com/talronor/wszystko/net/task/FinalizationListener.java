/*
 * Receives the finalization response with the notice the request was built from.
 */
package com.talronor.wszystko.net.task;

import com.talronor.wszystko.beaconmodel.BeaconNotice;
import com.talronor.wszystko.net.model.BaseResponse;

public interface FinalizationListener {

	public void onFinalized(BaseResponse response, BeaconNotice basket);
	
}
