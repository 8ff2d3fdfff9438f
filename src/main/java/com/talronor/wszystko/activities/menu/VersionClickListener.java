/*
 * Relays each click on the About footer to AboutMenuFragment.onVersionTapped, where every fourth
 * click triggers the reset.
 */
package com.talronor.wszystko.activities.menu;

import android.view.View;

/**
 * Forwards clicks to onVersionTapped on the main menu fragment.
 */
class VersionClickListener implements View.OnClickListener {

    private final AboutMenuFragment fragment;

    VersionClickListener(AboutMenuFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        fragment.onVersionTapped();
    }
}
