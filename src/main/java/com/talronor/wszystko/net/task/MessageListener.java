/*
 * Callbacks for a message request: a start signal, then the coded response or null.
 */
package com.talronor.wszystko.net.task;

import com.talronor.wszystko.net.model.CodedResponse;

public interface MessageListener {

	public void onMessageRequestStart();
	public void onMessage(CodedResponse response);
	
}
