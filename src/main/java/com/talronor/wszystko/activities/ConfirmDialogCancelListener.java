/*
 * Dialog button listener that finishes the ConfirmActivity it was built with when tapped,
 * whichever button or dialog called it.
 */
package com.talronor.wszystko.activities;

import android.content.DialogInterface;

class ConfirmDialogCancelListener implements DialogInterface.OnClickListener {
    final ConfirmActivity activity;

    ConfirmDialogCancelListener(ConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
