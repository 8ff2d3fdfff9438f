/*
 * Runs one form-encoded POST off the main thread. The listener's onStart fires before the request,
 * the params list goes to the application's API client, and afterwards the parsed reply, or null
 * on any failure, reaches onResponse.
 */
package com.talronor.wszystko.net.task;

import android.content.Context;
import android.os.AsyncTask;

import com.talronor.wszystko.MyApplication;
import com.talronor.wszystko.net.model.BaseResponse;

import java.util.List;

import org.apache.http.HttpResponse;

public class ListRequestTask extends AsyncTask {

	RequestListener listener = null;
	List params = null;
	MyApplication app;
	private String action;

	public ListRequestTask(Context context, RequestListener listener, String action, List params) {
		// Requires the application object to be a MyApplication.
		app = (MyApplication) context.getApplicationContext();
		this.listener = listener;
		// May be null, as the logout request passes it.
		this.params = params;
		this.action = action;
	}

	protected BaseResponse sendRequest(Void... arg0) {
		BaseResponse response = null;
		try {
			HttpResponse httpResponse = app.getApiClient().postForm(action, params);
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
