/*
 * Registration-mode Facebook button handler that sends MenuAction.FacebookRegistration to the
 * fragment's menu listener, without reading or checking the email and password fields.
 */
package com.talronor.wszystko.activities.menu;

import android.view.View;

class FacebookRegistrationListener implements View.OnClickListener {

    final LoginAndRegisterFragment fragment;

    FacebookRegistrationListener(LoginAndRegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.listener.onMenuAction(MenuAction.FacebookRegistration);
    }

}
