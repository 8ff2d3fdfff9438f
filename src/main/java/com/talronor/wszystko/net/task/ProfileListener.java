package com.talronor.wszystko.net.task;

import com.talronor.wszystko.net.model.ProfileResponse;

/**
 * onDone is separate from onProfile, so completion is signalled independently.
 */
public interface ProfileListener {

	public void onProfile(ProfileResponse response);
	public void onDone();
}
