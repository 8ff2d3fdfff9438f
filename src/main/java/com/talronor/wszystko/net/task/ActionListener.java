/*
 * Receives an action request's basket reply, or null on a parse failure, along with its notice.
 */
package com.talronor.wszystko.net.task;

import com.talronor.wszystko.beaconmodel.BeaconNotice;
import com.talronor.wszystko.net.model.BasketResponse;

public interface ActionListener {

	public void onActionResponse(BasketResponse response, BeaconNotice action);
}
