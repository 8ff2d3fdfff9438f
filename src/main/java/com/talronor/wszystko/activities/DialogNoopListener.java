/*
 * Dialog button handler whose onClick does nothing, so a click changes neither the cart nor the
 * activity.
 */
package com.talronor.wszystko.activities;

import android.content.DialogInterface;

class DialogNoopListener implements DialogInterface.OnClickListener {

    final CartActivity activity;

    DialogNoopListener(CartActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
};
