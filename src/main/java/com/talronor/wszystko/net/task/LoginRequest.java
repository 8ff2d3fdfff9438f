/*
 * Posts login params to the login endpoint through a form task and relays start and reply to a
 * LoginListener. buildLoginParams assembles the usual params from a stored preference and the
 * device id.
 */
package com.talronor.wszystko.net.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.talronor.wszystko.MyApplication;
import com.talronor.wszystko.net.model.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class LoginRequest implements RequestListener {

	private LoginListener listener = null;
	private ListRequestTask task = null;

	public LoginRequest(Context context, LoginListener listener, List params) {
		this.listener = listener;
		task = new ListRequestTask(context, this, "login", params);
	}

	/**
	 * An AsyncTask runs only once, so a second start on the same request throws
	 * IllegalStateException.
	 */
	public void start() {
		task.execute();
	}
	
	public static List buildLoginParams(Context context) {
		// Capacity 1 is only a starting size; the list ends up holding two pairs.
		List list = new ArrayList(1);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Null when no token was stored, and it is then still added as the identifier value.
		String identity = pref.getString("session_logged_in_fb_token_key", null);
		MyApplication application = (MyApplication)context.getApplicationContext();
		// The Android per-device id, read from secure settings.
		String deviceUniqueId = Settings.Secure.getString(
				application.getContentResolver(),
				"android_id");
		list.add(new BasicNameValuePair("identifier", identity));
		list.add(new BasicNameValuePair("deviceUniqueId", deviceUniqueId));
		
		return list;
	}
	
	@Override
	public void onStart() {
		if (listener != null) {
			listener.onLoginStart();
		}
	}

	@Override
	public void onResponse(BaseResponse response) {
		try {

			if (listener != null) {
				listener.onLoginResponse(response);
			}
		} catch (Exception ex) {
			// If the listener throws, the error is logged and the listener is called again with
			// null, so a second throw there propagates out.
			ex.printStackTrace();
			Log.e("error", "Exception while handling request !!!! "+ex.getMessage());
			if (listener != null) {
				listener.onLoginResponse(null);
			}
		}
	}

}
