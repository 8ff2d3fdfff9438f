package com.talronor.wszystko.activities;

import android.view.View;

/**
 * Forwards taps to the activity's showExitDialog, so the confirm logic stays in one place.
 */
class ConfirmClickListener implements View.OnClickListener {
    final ConfirmActivity activity;

    ConfirmClickListener(ConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showExitDialog();
    }
}
