/*
 * Runs one timetable request through the application's API client, off the main thread. execute
 * leads to onPreExecute, which tells the listener the request has started. doInBackground then
 * calls sendRequest, and onPostExecute passes the result on through deliverResponse. A cancelled
 * task gets onCancelled instead of onPostExecute, so its listener never hears a response.
 */
package com.talronor.wszystko.net.task;

import android.content.Context;
import android.os.AsyncTask;

import com.talronor.wszystko.MyApplication;
import com.talronor.wszystko.net.model.BaseResponse;

import java.util.List;

import org.apache.http.HttpResponse;

/**
 * Works like ListRequestTask but goes through getTimetable and reports the start through
 * onTimetableRequestStart.
 */
public class TimetableRequestTask extends AsyncTask {

	TimetableRequestListener listener = null;
	List params = null;
	MyApplication app;
	private String action;

	public TimetableRequestTask(Context context, TimetableRequestListener listener, String action, List params) {
		app = (MyApplication) context.getApplicationContext();
		this.listener = listener;
		this.params = params;
		this.action = action;
	}

	/**
	 * Failures are logged and delivered to the listener as a null response.
	 */
	protected BaseResponse sendRequest(Void... arg0) {
		BaseResponse response = null;
		// Any exception, from the request or from building the BaseResponse, leaves response null.
		try {
			HttpResponse httpResponse = app.getApiClient().getTimetable(action, params);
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
			listener.onTimetableRequestStart();
		}
	}

	@Override
	protected Object doInBackground(Object[] arg) {
		return sendRequest();
	}

	@Override
	protected void onPostExecute(Object obj) {
		// The raw AsyncTask types force this cast; doInBackground only ever returns a BaseResponse
		// or null.
		deliverResponse((BaseResponse) obj);
	}
}
