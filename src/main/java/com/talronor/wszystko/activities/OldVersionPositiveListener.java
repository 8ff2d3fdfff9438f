/*
 * Builds a VIEW intent for a market URI made from this app's own package name, and finishes the
 * activity right after starting it.
 */
package com.talronor.wszystko.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Positive button of the old-version dialog: opens the app's store page so it can be updated, then
 * closes MainActivity like the negative button does.
 */
class OldVersionPositiveListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    OldVersionPositiveListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + this.activity.getPackageName())));
        this.activity.finish();
    }
}
