/*
 * Receives the scenario-action response with the notice the request was built from.
 */
package com.talronor.wszystko.net.task;

import com.talronor.wszystko.beaconmodel.BeaconNotice;
import com.talronor.wszystko.net.model.BaseResponse;

public interface ScenarioActionListener {

	public void onScenarioResult(BaseResponse response, BeaconNotice basket);
	
}
