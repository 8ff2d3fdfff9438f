/*
 * The request is built in the constructor and sent by start. onResponse builds the CodedResponse
 * with the stored messageId, and both saving and delivery happen only when a listener is set.
 */
package com.talronor.wszystko.net.task;

import android.content.Context;

import com.talronor.wszystko.MyApplication;
import com.talronor.wszystko.net.model.BaseResponse;
import com.talronor.wszystko.net.model.CodedResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fetches one message by id and stores a copy in the database adapter before passing it on.
 */
public class MessageRequest implements RequestListener {

	MessageListener listener = null;
	ListRequestTask task;
	private final MyApplication application;
	int messageId = -1;
	
	public MessageRequest(Context context, MessageListener listener, int messageId) {
		
		this.listener = listener;
		this.application = (MyApplication) context.getApplicationContext();
		this.messageId = messageId;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair("id", String.valueOf(messageId)));
		
		task = new ListRequestTask(context, this, "message", params);
		
	}
	
	@Override
	public void onStart() {
		if (listener != null) listener.onMessageRequestStart();
	}
	
	@Override
	public void onResponse(BaseResponse response) {
		try {
			if (listener != null) {
				CodedResponse coded = new CodedResponse(response, messageId);
				// Only a positive data id is saved; a message with id 0, for example, is still
				// delivered but not stored.
				if (coded != null && coded.getData().getId() > 0) {
					application.getDatabaseAdapter().saveMessage(coded.getData().getId(), coded.getJson());
				}
				listener.onMessage(coded);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure, including one in saveMessage or in the listener, ends in
			// onMessage(null), so a message that was already saved may still be reported as null.
			if (listener != null) listener.onMessage(null);
		}
	}
	
	public void start() {
		task.execute();
	}
	
}
