package com.talronor.wszystko.net.task;

import com.talronor.wszystko.beaconmodel.MessageTemplate;

/**
 * The cached flag is true only when the message came from the local database.
 */
public interface MessageTaskListener {
	
	public void onMessageTaskStart();
	
	public void onResult(int id, MessageTemplate message, boolean cached);
	
}
