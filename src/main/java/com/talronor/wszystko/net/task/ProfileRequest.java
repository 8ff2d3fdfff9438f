/*
 * Requests the user profile from "getProfile", sending the device id, OS, maker, model and app
 * version. On a response it saves the profile fields, the activation flag and two distance
 * thresholds to preferences, then hands the ProfileResponse to the listener. A null response or
 * any failure gives the listener null.
 */
package com.talronor.wszystko.net.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.talronor.wszystko.MyApplication;
import com.talronor.wszystko.beaconmodel.UserProfile;
import com.talronor.wszystko.net.model.BaseResponse;
import com.talronor.wszystko.net.model.ProfileResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ProfileRequest implements RequestListener {

	ProfileListener listener = null;
	ListRequestTask task;
	MyApplication application;
	
	@SuppressWarnings("deprecation")
	public ProfileRequest(Context context, ProfileListener listener) {
		
		this.listener = listener;
		this.application = (MyApplication) context.getApplicationContext();
		String androidId = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair("uniqueId", androidId));
		// Built from the OS release and API level; release "4.4.2" with level 19, for example,
		// gives "Android 4.4.2 (API 19)".
		params.add(new BasicNameValuePair("platform", "Android " + android.os.Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"));
		params.add(new BasicNameValuePair("vendor", Build.MANUFACTURER));
		params.add(new BasicNameValuePair("model", Build.MODEL));
		params.add(new BasicNameValuePair("appSystem", "Android"));
		try {
			PackageInfo pInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
			params.add(new BasicNameValuePair("appVersion", pInfo.versionName));
		}
		catch (PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
		}
		
		task = new ListRequestTask(application, this, "getProfile", params);
		
	}
	
	@Override
	public void onStart() {
		if (listener != null) listener.onProfileStart();
	}
	
	@Override
	public void onResponse(BaseResponse response) {
		try {
			if (listener != null) {
				if (response != null) {
					ProfileResponse profile = new ProfileResponse(response);
					
					String name = profile.getJsonObject().optString("name");
					String sex = profile.getJsonObject().optString("sex");
					String birthday = profile.getJsonObject().optString("birthday");
					String photoUrl = profile.getJsonObject().optString("avatarUrl");
					// optString returns "" for missing keys, and the fields are saved only when
					// the answer has no "error" key.
					if (!profile.getJsonObject().has("error"))
						UserProfile.saveToPreferences(application, name, sex, birthday, photoUrl);
					
					// save near and far distance
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(application);
					SharedPreferences.Editor editor = sp.edit();
					
					// Written whenever the key exists, even on an error answer; a value that
					// optBoolean cannot read as a boolean falls back to true.
					if (profile.getJsonObject().has("activetedUser")) {
						boolean activated = profile.getJsonObject().optBoolean("activetedUser", true);
						editor.putBoolean("user_activated", activated);
					}
					
					float immediateNearDistance = (float) (profile.getNearRange() * 1.0);
					float nearFarDistance = (float) (profile.getFarRange() * 1.0);

					// Each threshold is written only when above -1.0, so a value of -1 leaves the
					// stored float unchanged, while 2.5 is stored as 2.5f.
					if (profile.getNearRange() > -1.0) {
						editor.putFloat("immediateNearDistance", immediateNearDistance);
					}
					if (profile.getFarRange() > -1.0) {
						editor.putFloat("nearFarDistance", nearFarDistance);
					}
					
					// commit writes synchronously before onProfile runs, so the listener can read
					// the new values straight away.
					editor.commit();
					
					listener.onProfile(profile);
				}
				else listener.onProfile(null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Also reached when onProfile itself throws, which leads to a second call with null.
			if (listener != null) listener.onProfile(null);
		}
	}
	
	public void start() {
		task.execute();
	}
	
}
