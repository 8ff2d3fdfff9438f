package com.talronor.wszystko.activities.menu;

import android.view.View;

/**
 * Clear icon of LoginFragment2's login field: empties the field.
 */
class LoginIconClickListener implements View.OnClickListener {
    final LoginFragment2 fragment;

    LoginIconClickListener(LoginFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.loginField != null)
            fragment.loginField.setText(null);
    }
}
