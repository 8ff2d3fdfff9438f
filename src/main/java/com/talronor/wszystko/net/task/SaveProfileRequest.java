/*
 * Posts profile form params to the saveProfile endpoint. Once any reply arrives, it copies the
 * submitted name, birthday and sex into local preferences, then relays the reply to a
 * SaveProfileListener.
 */
package com.talronor.wszystko.net.task;

import android.content.Context;

import com.talronor.wszystko.MyApplication;
import com.talronor.wszystko.beaconmodel.UserProfile;
import com.talronor.wszystko.net.model.BaseResponse;
import com.talronor.wszystko.util.ListUtils;

import java.util.List;

import org.apache.http.NameValuePair;

public class SaveProfileRequest implements RequestListener {

	SaveProfileListener listener = null;
	ListRequestTask task = null;
	/**
	 * Kept so that the reply handler can read back what was sent.
	 */
	List params;
	MyApplication app;
	
	public SaveProfileRequest(Context context, SaveProfileListener listener, List params) {
		this.listener = listener;
		this.params = params;
		// Held as the context passed to UserProfile.saveToPreferences.
		app = (MyApplication) context.getApplicationContext();
		task = new ListRequestTask(context, this, "saveProfile", params);
	}

	public void execute() {
		task.execute();
	}
	
	@Override
	public void onStart() {
		if (listener != null) {
			listener.onSaveProfileStart();
		}
	}

	@Override
	public void onResponse(BaseResponse response) {
		try {
			// Saving happens only when a listener is set.
			if (listener != null) {
				// Any non-null reply, whatever its status or error code, stores the submitted
				// values locally. A save without name, birthday and sex (the category save) keeps
				// the stored profile.
				if (response != null) {
					String name = "";
					String birthday = "";
					String sex = "";
					// Scans every pair; a repeated key keeps its last value, and a key that was
					// not sent stays "".
					for (Object obj : params) {
						// Each element must be a NameValuePair; any other type throws
						// ClassCastException, which the catch turns into a null reply for the
						// listener.
						String key = ((NameValuePair)obj).getName();
						if (key.equals("name")) {
							name = ((NameValuePair)obj).getValue();
						}
						if (key.equals("birthday")) {
							birthday = ((NameValuePair)obj).getValue();
						}
						if (key.equals("sex")) {
							sex = ((NameValuePair)obj).getValue();
						}
					}
					if (!ListUtils.isEmpty(name) || !ListUtils.isEmpty(sex) || !ListUtils.isEmpty(birthday))
						UserProfile.saveToPreferences(app, name, sex, birthday, null);
				}
				listener.onResponse(response);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if (listener != null) {
				listener.onResponse(null);
			}
		}
	}

}
