/*
 * Turns the two screen broadcasts into true (on) and false (off) for
 * MyApplication.handleScreenState and ignores every other action.
 */
package com.talronor.wszystko;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered at run time for SCREEN_ON and SCREEN_OFF (these cannot be declared in a manifest);
 * hands the new screen state to the application.
 */
class ScreenStateReceiver extends BroadcastReceiver {
    final MyApplication app;

    ScreenStateReceiver(MyApplication app) {
        this.app = app;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant comes first in equals, so an intent with a null action matches neither
        // branch instead of throwing.
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            this.app.handleScreenState(true);
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            this.app.handleScreenState(false);
        }
    }
}
