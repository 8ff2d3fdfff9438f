/*
 * The constructor only stores its inputs. onPreExecute reads the cache, and fetch posts to
 * "message" only on a cache miss. deliver then picks one of four outcomes on the main thread. The
 * listener hears onMessageTaskStart only for network loads, and then onResult with the requested
 * id.
 */
package com.talronor.wszystko.net.task;

import android.content.Context;
import android.os.AsyncTask;

import com.talronor.wszystko.MyApplication;
import com.talronor.wszystko.beaconmodel.MessageTemplate;
import com.talronor.wszystko.net.model.CodedResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Loads a message, preferring the copy cached by the database adapter over a network call.
 */
public class MessageTask extends AsyncTask<Void, Void, CodedResponse> {

	/**
	 * Called without null checks throughout, so it must be set.
	 */
	MessageTaskListener listener = null;
	MyApplication application;
	/**
	 * Unboxed when passed to onResult, so a null id would throw there.
	 */
	Integer messageId;
	String cachedText;
	
	public MessageTask(Context context, MessageTaskListener listener, Integer id) {
		
		application = (MyApplication) context.getApplicationContext();
		this.listener = listener;
		this.messageId = id;
		
	}
	
	protected CodedResponse fetch(Void... params) {
		
		CodedResponse result = null;

		if (cachedText == null) {
		
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>(1);
			requestParams.add(new BasicNameValuePair("id", String.valueOf(messageId)));
			
			try {
				HttpResponse response = application.getApiClient().postForm("message", requestParams);
				result = new CodedResponse(response);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		
		}

		// A cache hit returns null here, and deliver then parses cachedText and flags the result
		// as cached.
		return result;
		
	}
	
	protected void deliver(CodedResponse result) {
		
		super.onPostExecute(result);
		if (result == null) {
			if (cachedText == null) listener.onResult(messageId, null, false);
			else {
				MessageTemplate msg = MessageTemplate.fromJson(cachedText);
				listener.onResult(messageId, msg, true);
			}
		}
		else {
			// A server answer with an "error" key is reported like a failed call: null message,
			// cached false.
			if (result.getJsonObject().has("error")) {
				listener.onResult(messageId, null, false);
			}
			else {
				MessageTemplate msg = result.getData();
				// A fresh network result is stored under the id carried by the message itself, not
				// under messageId.
				application.getDatabaseAdapter().saveMessage(msg.getId(), result.getJson());
				listener.onResult(messageId, msg, false);
			}
		}
		
	}

	@Override
	protected CodedResponse doInBackground(Void... params) {
		return fetch(params);
	}
	
	@Override
	protected void onPostExecute(CodedResponse result) {
		deliver(result);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// Reads the cache on the main thread before fetch runs, since fetch depends on cachedText.
		// onMessageTaskStart fires only when a network call follows.
		cachedText = application.getDatabaseAdapter().getMessageJson(messageId);
		if (cachedText == null) listener.onMessageTaskStart();
		
	}
	
}
