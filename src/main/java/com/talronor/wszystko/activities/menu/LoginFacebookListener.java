/*
 * Click handler that relays each click to the owning login fragment's listener, passing the menu
 * action this class is named for.
 */
package com.talronor.wszystko.activities.menu;

import android.view.View;

class LoginFacebookListener implements View.OnClickListener {

    private final LoginFragment fragment;

    LoginFacebookListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        fragment.listener.onMenuAction(MenuAction.Facebook);
    }
}
