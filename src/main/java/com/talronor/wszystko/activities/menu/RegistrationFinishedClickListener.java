/*
 * Click handler for the OK button of the registration-finished screen; each click sends a Back
 * menu action to the fragment's listener.
 */
package com.talronor.wszystko.activities.menu;

import android.view.View;

class RegistrationFinishedClickListener implements View.OnClickListener {

    private final RegistrationFinishedFragment fragment;

    RegistrationFinishedClickListener(RegistrationFinishedFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        fragment.listener.onMenuAction(MenuAction.Back);
    }
}
