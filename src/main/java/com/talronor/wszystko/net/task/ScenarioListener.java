/*
 * Receives a scenario reply as a DetailsResponse, or null, with the notice and key that the
 * request carried.
 */
package com.talronor.wszystko.net.task;

import com.talronor.wszystko.beaconmodel.BeaconNotice;
import com.talronor.wszystko.net.model.DetailsResponse;

public interface ScenarioListener {

	public void onScenarioResponse(DetailsResponse response, BeaconNotice action, String scenarioKey);
}
