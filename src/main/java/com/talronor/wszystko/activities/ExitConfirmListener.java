package com.talronor.wszystko.activities;

import android.content.DialogInterface;

/**
 * Confirm handler for exit: it switches off MainActivity's background flags before closing it.
 */
class ExitConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ExitConfirmListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public void onClick(DialogInterface dialog, int i) {
        // All three flags are cleared before finish() so the activity ends with keep-alive,
        // scanning and restart off.
        this.activity.keepAlive = false;
        this.activity.scanningActive = false;
        this.activity.restartPending = false;
        this.activity.finish();
    }
}
