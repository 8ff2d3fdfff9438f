/*
 * Requests the category list in the device language and hands it to a CategoriesListener as a
 * ProductsResponse. The language is fixed when the object is built, and start sends the request.
 */
package com.talronor.wszystko.net.task;

import android.content.Context;

import com.talronor.wszystko.net.model.BaseResponse;
import com.talronor.wszystko.net.model.ProductsResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CategoriesRequest implements RequestListener {
	
	CategoriesListener listener = null;
	ListRequestTask task;
	
	public CategoriesRequest(Context context, CategoriesListener listener) {
		
		this.listener = listener;
		String lang = Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault());
		// Only pl, fr, de and en pass through unchanged, because the empty branch keeps them; any
		// other code, for example "es", is sent as "en".
		if (lang.equals("pl") || lang.equals("fr") || lang.equals("de") || lang.equals("en")) {}
		else lang = "en";
		
		List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair("lang", lang));
		
		task = new ListRequestTask(context, this, "getCategories", params);
		
	}
	
	@Override
	public void onStart() {
		if (listener != null) listener.onRequestStart();
	}
	
	@Override
	public void onResponse(BaseResponse response) {
		try {
			if (listener != null) listener.onResult(new ProductsResponse(response));
		} catch (Exception ex) {
			ex.printStackTrace();
			// Reached when ProductsResponse cannot be built from the response or when the listener
			// throws; the listener then gets null.
			if (listener != null) listener.onResult(null);
		}
	}
	
	public void start() {
		task.execute();
	}
	
}
