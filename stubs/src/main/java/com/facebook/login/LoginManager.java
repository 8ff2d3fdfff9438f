/*
 * Stand-in for Facebook Login (com.facebook.login.LoginManager), a sign-in service that cannot be
 * reached here. logInWithReadPermissions reports, on the main thread, success with the device's
 * current AccessToken when the host has set one (AccessToken.setCurrentAccessToken), else a
 * cancel; logOut clears the current token.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The callback manager is ignored. The SDK registers the callback with it, but here the
        // callback is kept on this singleton, and only the latest one stays.
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        final Set<String> requested = new HashSet<String>(permissions);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target == null) {
                    return;
                }
                AccessToken token = AccessToken.getCurrentAccessToken();
                if (token == null) {
                    target.onCancel();
                    return;
                }
                Set<String> granted = new HashSet<String>(requested);
                granted.retainAll(token.getPermissions());
                Set<String> denied = new HashSet<String>(requested);
                denied.retainAll(token.getDeclinedPermissions());
                target.onSuccess(new LoginResult(token, granted, denied));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
