/*
 * Handles the main button in registration mode. Once both fields validate, it stores the
 * credentials on the fragment and in its saved bundle. It then asks the menu listener to continue
 * registration with that bundle.
 */
package com.talronor.wszystko.activities.menu;

import android.os.Bundle;
import android.view.View;

class ContinueRegistrationListener implements View.OnClickListener {

    final LoginAndRegisterFragment fragment;

    ContinueRegistrationListener(LoginAndRegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Both checks run before the test, so each field shows its own result even when the first
        // one fails.
        boolean emailValid = fragment.emailField.validate();
        boolean passwordValid = fragment.passwordField.validate();
        if (emailValid && passwordValid) {
            if (fragment.savedState == null) {
                fragment.savedState = new Bundle();
            }
            fragment.savedEmail = fragment.emailField.getTextValueString();
            fragment.savedPassword = fragment.passwordField.getTextValueString();
            // The keys "login" and "password" are the ones onActivityCreated reads back when the
            // fragment is recreated.
            fragment.savedState.putString("login", fragment.savedEmail);
            fragment.savedState.putString("password", fragment.savedPassword);
            fragment.listener.onMenuActionWithArgs(MenuAction.ContinueRegistration, fragment.savedState);
        } else {
            fragment.showValidationError();
        }
    }

}
