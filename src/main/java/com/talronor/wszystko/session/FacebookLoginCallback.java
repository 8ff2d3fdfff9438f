/*
 * Receives the outcome of the Facebook login whose callback SessionManager registers with
 * LoginManager. On success it stores the login type and access token in the SessionManager's
 * shared preferences, then notifies the session listener. Cancel and error are only logged and
 * leave the stored session unchanged.
 */
package com.talronor.wszystko.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.facebook.login.LoginResult;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

class FacebookLoginCallback implements FacebookCallback<LoginResult> {
	final SessionManager session;
	final Context context;

	FacebookLoginCallback(SessionManager session, Context context) {
		this.session = session;
		this.context = context;
	}

	@Override
	public void onCancel() {
		Log.e("error", "FB login canceled!");
	}

	@Override
	public void onSuccess(LoginResult loginResult) {
		// Reopens the preferences SessionManager uses if the field has been cleared.
		if (this.session.preferences == null) {
			this.session.preferences = PreferenceManager.getDefaultSharedPreferences(this.session.context);
		}
		SharedPreferences.Editor editor = this.session.preferences.edit();
		editor.putString("session_logged_in_type_key", LoggedInType.FACEBOOK.getValue());
		editor.putString("session_logged_in_fb_token_key", loginResult.getAccessToken()
				.getToken());
		// commit() writes synchronously, so by the time the listener runs, getLoggedInType already
		// reads FACEBOOK.
		editor.commit();

		// Runs only after the preferences are saved, so the listener can rely on the new login
		// state.
		this.session.listener.onSessionChanged();
	}

	@Override
	public void onError(FacebookException error) {
		Log.e("error", "FB  login error" + error.getLocalizedMessage());
	}
}
