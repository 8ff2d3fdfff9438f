package com.talronor.wszystko.activities.menu;

import android.view.View;

/**
 * Clear icon of LoginFragment2's password field: empties the field.
 */
class PasswordIconClickListener implements View.OnClickListener {
    final LoginFragment2 fragment;

    PasswordIconClickListener(LoginFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.passwordField != null)
            fragment.passwordField.setText(null);
    }
}
