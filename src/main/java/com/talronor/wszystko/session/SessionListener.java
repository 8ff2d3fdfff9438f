package com.talronor.wszystko.session;

/** Listener for session change */
public interface SessionListener {
	/**
	 * Called only after a successful Facebook login has been committed to preferences.
	 */
	public void onSessionChanged();
}
