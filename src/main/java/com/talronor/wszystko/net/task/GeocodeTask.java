/*
 * Looks up a coordinate for a free-text address on a background thread and reports it to a
 * GeocodeListener. onPreExecute announces the start, and doInBackground delegates to fetch for the
 * HTTP call. onPostExecute then delegates to deliver, which turns the JSON into a LatLng on the
 * main thread.
 */
package com.talronor.wszystko.net.task;

import android.content.Context;
import android.os.AsyncTask;

import com.talronor.wszystko.MyApplication;
import com.talronor.wszystko.R;
import com.talronor.wszystko.net.HttpMethod;
import com.talronor.wszystko.net.model.BaseResponse;
import com.talronor.wszystko.util.GeoUtils;
import com.google.android.gms.maps.model.LatLng;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;

public class GeocodeTask extends AsyncTask<Void, Void, BaseResponse> {

	GeocodeListener listener = null;
	MyApplication application;
	/**
	 * Replaced by its URL-encoded form inside fetch, so calling fetch a second time on the same
	 * instance would encode it again.
	 */
	private String address;

	public GeocodeTask(Context context, GeocodeListener listener, String address) {
		
		application = (MyApplication) context.getApplicationContext();
		this.listener = listener;
		this.address = address;
		
	}
	
	protected BaseResponse fetch(Void... params) {
		
		BaseResponse result = null;
		try {
			// The address is URL-encoded, so "Main St 1" becomes "Main+St+1".
			address = URLEncoder.encode(address, "UTF-8");
			// The geocode_url resource is joined directly to the address, so it must already end
			// where the address value belongs. The call is made as POST with null for the second
			// argument.
			HttpResponse response = application.getApiClient().request(
				application.getString(R.string.geocode_url) + address + "&sensor=false",
				null, HttpMethod.POST);
			result = new BaseResponse(response);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
		
	}
	
	protected void deliver(BaseResponse result) {
		
		super.onPostExecute(result);
		if (listener != null) {
			// Null reaches the listener on transport or parse failure, and when the JSON yields no
			// location.
			if (result == null || result.getJsonObject() == null) {
				listener.onLocation(null);
			}
			else {
				LatLng location = GeoUtils.parseLatLng(result.getJsonObject());
				listener.onLocation(location);
			}
		}
		
	}

	@Override
	protected BaseResponse doInBackground(Void... params) {
		return fetch(params);
	}
	
	@Override
	protected void onPostExecute(BaseResponse result) {
		deliver(result);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		if (listener != null) listener.onGeocodeStart();
		
	}
	
}
