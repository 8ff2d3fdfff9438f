/*
 * Login-mode Facebook button handler that sends MenuAction.FacebookLogin to the fragment's menu
 * listener, with no arguments and no field checks.
 */
package com.talronor.wszystko.activities.menu;

import android.view.View;

class FacebookLoginListener implements View.OnClickListener {

    final LoginAndRegisterFragment fragment;

    FacebookLoginListener(LoginAndRegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.listener.onMenuAction(MenuAction.FacebookLogin);
    }

}
