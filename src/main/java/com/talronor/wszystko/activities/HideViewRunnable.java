/*
 * Runnable that sets the given view to GONE when it runs, which removes the view from layout.
 */
package com.talronor.wszystko.activities;

import android.view.View;

class HideViewRunnable implements Runnable {
    final MainActivity activity;
    final View view;

    HideViewRunnable(MainActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        view.setVisibility(View.GONE);
    }
}
