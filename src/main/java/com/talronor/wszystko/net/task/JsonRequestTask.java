/*
 * Runs one POST with a JSON body off the main thread. onPreExecute calls the listener's onStart,
 * doInBackground sends the body through the application's API client and parses the reply, and
 * onPostExecute passes the result, or null on any failure, to onResponse.
 */
package com.talronor.wszystko.net.task;

import android.content.Context;
import android.os.AsyncTask;

import com.talronor.wszystko.MyApplication;
import com.talronor.wszystko.net.model.BaseResponse;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class JsonRequestTask extends AsyncTask {

	RequestListener listener = null;
	JSONObject body = null;
	MyApplication app;
	private String action;

	public JsonRequestTask(Context context, RequestListener listener,
			String action, JSONObject body) {
		// The context's application must be a MyApplication, or this cast throws.
		app = (MyApplication) context.getApplicationContext();
		this.listener = listener;
		this.body = body;
		this.action = action;
	}

	protected BaseResponse sendRequest(Void... arg0) {
		BaseResponse response = null;
		try {
			HttpResponse httpResponse = app.getApiClient().postJson(action, body);
			response = new BaseResponse(httpResponse);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return response;
	}

	protected void deliverResponse(BaseResponse response) {
		super.onPostExecute(response);
		if (listener != null) {
			listener.onResponse(response);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (listener != null) {
			listener.onStart();
		}
	}

	@Override
	protected Object doInBackground(Object[] arg) {
		return sendRequest();
	}

	@Override
	protected void onPostExecute(Object obj) {
		deliverResponse((BaseResponse) obj);
	}
}
