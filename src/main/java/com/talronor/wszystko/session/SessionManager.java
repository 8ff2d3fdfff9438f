/*
 * Holds the session's context, listener and default shared preferences. On construction it
 * initialises the Facebook SDK and registers a FacebookLoginCallback that writes the login result
 * into those preferences. The hosting screen must forward onActivityResult so the SDK's
 * CallbackManager can deliver that result. getLoggedInType then reads back the stored type.
 */
package com.talronor.wszystko.session;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

/** Manages user session - save info about user is logged in or not*/
public class SessionManager {
    /**
     * These three fields are package-private so FacebookLoginCallback can read them and reopen the
     * preferences.
     */
    Context context;
    SessionListener listener;
    SharedPreferences preferences;
    protected CallbackManager callbackManager;

    public SessionManager(Context context, SessionListener listener) {
        this.listener = listener;
        this.context = context;
        // FacebookLoginCallback writes to these same preferences and key names, so they must change
        // together.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        initFacebookLogin(context);
    }

    public void onDestroy() {

    }

    public void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // callbackManager is set by initFacebookLogin, which the constructor calls, so it is
        // non-null here.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    //FACEBOOK
    public void initFacebookLogin(Context context) {
        FacebookSdk.sdkInitialize(context);
        callbackManager = CallbackManager.Factory.create();
        LoginManager
                .getInstance()
                .registerCallback(callbackManager,
                        new FacebookLoginCallback(this, context));
    }

    /**
     * Before any login is stored, the default value makes this return NOT_LOGGED_IN.
     */
    public LoggedInType getLoggedInType() {
        return LoggedInType.fromValue(preferences.getString(
                "session_logged_in_type_key",
                LoggedInType.NOT_LOGGED_IN.getValue()));
    }
}
