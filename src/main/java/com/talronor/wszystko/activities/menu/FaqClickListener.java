/*
 * Click handler that forwards each click to the about-menu fragment's listener as the FAQ menu
 * action.
 */
package com.talronor.wszystko.activities.menu;

import android.view.View;

class FaqClickListener implements View.OnClickListener  {

    private final AboutMenuFragment fragment;

    FaqClickListener(AboutMenuFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        fragment.listener.onMenuAction(MenuAction.FAQ);
    }
}
