/*
 * Acts only in onTextChanged, on every edit of the login field, including the clearing done by
 * LoginIconClickListener; onCreateView binds loginIcon before it adds this watcher.
 */
package com.talronor.wszystko.activities.menu;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the clear icon of EmailLoginFragment's login field only while the field holds non-blank text.
 */
class LoginTextWatcher implements TextWatcher {
    final EmailLoginFragment fragment;

    LoginTextWatcher(EmailLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The blank test runs after trim, so "  " hides the icon and " a" shows it; INVISIBLE
        // keeps the icon's space in the layout.
        if (s == null || s.toString().trim().equals(""))
            fragment.loginIcon.setVisibility(View.INVISIBLE);
        else
            fragment.loginIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
