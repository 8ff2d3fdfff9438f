/*
 * Click handler that reports the register option to the listener held by the login fragment it was
 * built with.
 */
package com.talronor.wszystko.activities.menu;

import android.view.View;

class CreateAccountListener implements View.OnClickListener {

    private final LoginFragment fragment;

    CreateAccountListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        fragment.listener.onMenuAction(MenuAction.RegisterOptionSelected);
    }
}
