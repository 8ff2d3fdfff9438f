/*
 * Opens the forgot-password dialog from the login-mode link, filling it in with the email field's
 * current text.
 */
package com.talronor.wszystko.activities.menu;

import android.view.View;

import com.talronor.wszystko.util.ListUtils;

class ForgotPasswordClickListener implements View.OnClickListener {

    final LoginAndRegisterFragment fragment;

    ForgotPasswordClickListener(LoginAndRegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // When ListUtils.isEmpty reports the text empty, null is passed and the dialog starts
        // blank. Any other text is passed on, and the dialog prefills it unless it is only
        // whitespace.
        if (ListUtils.isEmpty(fragment.emailField.getTextValueString())) {
            fragment.showForgotPasswordDialog(null);
        } else
            fragment.showForgotPasswordDialog(fragment.emailField.getTextValueString());
    }

}
