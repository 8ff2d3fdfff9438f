package com.talronor.wszystko.activities;

import android.content.DialogInterface;

class DialogConfirmListener implements DialogInterface.OnClickListener {

    final UpdateCartActivity activity;

    DialogConfirmListener(UpdateCartActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Deletes first, then closes. If deleteItem throws, the dialog stays open.
        activity.deleteItem();
        dialog.dismiss();
    }
}
