/*
 * Click handler that turns each click into a Login menu action sent through the login fragment's
 * listener.
 */
package com.talronor.wszystko.activities.menu;

import android.view.View;

class LoginButtonListener implements View.OnClickListener {

    private final LoginFragment fragment;

    LoginButtonListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        fragment.listener.onMenuAction(MenuAction.Login);
    }
}
