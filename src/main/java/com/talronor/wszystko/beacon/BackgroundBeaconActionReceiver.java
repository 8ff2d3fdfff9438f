/*
 * Handles every broadcast it receives, whatever its action, by building an ActionNotifier from the
 * context and intent and calling show on it at once.
 */
package com.talronor.wszystko.beacon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BackgroundBeaconActionReceiver extends BroadcastReceiver {
    private void handleIntent(Context context, Intent intent) {
        new ActionNotifier(context, intent).show();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handleIntent(context, intent);
    }
}
