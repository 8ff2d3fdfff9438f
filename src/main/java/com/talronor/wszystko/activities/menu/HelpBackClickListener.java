package com.talronor.wszystko.activities.menu;

import android.view.View;

/**
 * Forwards clicks to onVersionTapped on the main menu fragment.
 */
class HelpBackClickListener implements View.OnClickListener {

    private final MainMenuFragment fragment;

    HelpBackClickListener(MainMenuFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        fragment.onVersionTapped();
    }
}
