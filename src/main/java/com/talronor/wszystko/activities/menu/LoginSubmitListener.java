/*
 * Handles the main button in login mode. It validates both fields and, only when both pass, starts
 * a LoginRequest. That request reports its progress and answer to the fragment's onLoginStart and
 * onLoginResponse.
 */
package com.talronor.wszystko.activities.menu;

import android.view.View;

import com.talronor.wszystko.net.task.LoginRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

class LoginSubmitListener implements View.OnClickListener {

    final LoginAndRegisterFragment fragment;

    LoginSubmitListener(LoginAndRegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Both validations run before the check, so each field reports its own state.
        boolean emailValid = fragment.emailField.validate();
        boolean passwordValid = fragment.passwordField.validate();
        if (emailValid && passwordValid) {
            // The device's Settings.Secure ANDROID_ID is sent as deviceUniqueId along with the
            // identifier and password.
            String deviceId = android.provider.Settings.Secure.getString(fragment.context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(1);
            params.add(new BasicNameValuePair("identifier", fragment.emailField.getTextValueString()));
            params.add(new BasicNameValuePair("password", fragment.passwordField.getTextValueString()));
            params.add(new BasicNameValuePair("deviceUniqueId", deviceId));
            new LoginRequest(fragment.context, fragment, params).start();
        }
    }

}
