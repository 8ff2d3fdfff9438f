/*
 * Dialog listener that finishes MainActivity on any button, since neither the dialog nor which is
 * read.
 */
package com.talronor.wszystko.activities;

import android.content.DialogInterface;

class FinishActivityListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    FinishActivityListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
