/*
 * Clears the login field when its icon is tapped; a field that is not bound is left alone.
 */
package com.talronor.wszystko.activities.menu;

import android.view.View;

/**
 * Clear icon of EmailLoginFragment's login field: empties the field.
 */
class LoginIconClickListener implements View.OnClickListener {
    final EmailLoginFragment fragment;

    LoginIconClickListener(EmailLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The emptied text reaches LoginTextWatcher, which then hides this icon.
        if (fragment.loginField != null)
            fragment.loginField.setText(null);
    }
}
