/*
 * Dialog button handler that only closes the dialog. Unlike DialogConfirmListener, it submits
 * nothing.
 */
package com.talronor.wszystko.activities;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

    final UpdateCartActivity activity;

    DialogDismissListener(UpdateCartActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
};
