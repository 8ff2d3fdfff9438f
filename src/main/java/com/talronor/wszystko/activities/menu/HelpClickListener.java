/*
 * Click handler that passes each click on to the about-menu fragment's listener as the Help menu
 * action.
 */
package com.talronor.wszystko.activities.menu;

import android.view.View;

class HelpClickListener implements View.OnClickListener   {

    private final AboutMenuFragment fragment;

    HelpClickListener(AboutMenuFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        fragment.listener.onMenuAction(MenuAction.Help);
    }
}
