package com.talronor.wszystko.net.task;

import com.talronor.wszystko.net.model.ProfileResponse;

/**
 * onProfileStart runs as the request starts; onProfile gets the result, or null after a failure.
 */
public interface ProfileListener {

	public void onProfile(ProfileResponse response);
	public void onProfileStart();
}
