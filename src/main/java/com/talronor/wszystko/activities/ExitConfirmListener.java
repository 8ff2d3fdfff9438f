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
        // All three flags are cleared before finish() so the activity ends with its visibility and
        // dialog flags off.
        this.activity.activityVisible = false;
        this.activity.bluetoothDialogVisible = false;
        this.activity.playServicesDialogVisible = false;
        this.activity.finish();
    }
}
