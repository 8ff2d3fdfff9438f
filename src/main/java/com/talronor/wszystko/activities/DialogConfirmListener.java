package com.talronor.wszystko.activities;

import android.content.DialogInterface;

class DialogConfirmListener implements DialogInterface.OnClickListener {

    final UpdateCartActivity activity;

    DialogConfirmListener(UpdateCartActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Submits first (adding the item drops the other shop's items), then closes. If
        // submitCart throws, the dialog stays open.
        activity.submitCart();
        dialog.dismiss();
    }
}
