/*
 * Clears the password field when its icon is tapped; a field that is not bound is left alone.
 */
package com.talronor.wszystko.activities.menu;

import android.view.View;

/**
 * Clear icon of EmailLoginFragment's password field: empties the field.
 */
class PasswordIconClickListener implements View.OnClickListener {
    final EmailLoginFragment fragment;

    PasswordIconClickListener(EmailLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The emptied text reaches PasswordTextWatcher, which then hides this icon.
        if (fragment.passwordField != null)
            fragment.passwordField.setText(null);
    }
}
