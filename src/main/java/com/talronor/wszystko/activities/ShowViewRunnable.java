/*
 * Runnable that makes the given view VISIBLE when it runs, the counterpart of HideViewRunnable.
 */
package com.talronor.wszystko.activities;

import android.view.View;

class ShowViewRunnable implements Runnable {
    final MainActivity activity;
    final View view;

    ShowViewRunnable(MainActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        view.setVisibility(View.VISIBLE);
    }
}
