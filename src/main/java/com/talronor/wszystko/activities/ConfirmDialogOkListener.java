/*
 * Dialog button listener that empties the stored basket through the application's database
 * adapter, then finishes the ConfirmActivity it holds. The basket is cleared before the activity
 * closes.
 */
package com.talronor.wszystko.activities;

import android.content.DialogInterface;

import com.talronor.wszystko.MyApplication;

class ConfirmDialogOkListener implements DialogInterface.OnClickListener {
    final ConfirmActivity activity;

    ConfirmDialogOkListener(ConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((MyApplication)activity.getApplication()).getDatabaseAdapter().clearBasket();
        activity.finish();
    }
}
