/*
 * Service that returns one binder, built around itself, for every bind. On each start command it
 * hands itself to the application on API 18 and above.
 */
package com.talronor.wszystko.beacon;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.talronor.wszystko.MyApplication;

public class BeaconService extends Service {
    private final IBinder binder = new BeaconBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ((MyApplication) getApplication()).setDialogContext(this);
        }
        // Releases the wake lock ServiceRepeater took to start this service.
        ServiceRepeater.completeWakefulIntent(intent);
        // If the process is killed, the system restarts the service and redelivers the last
        // intent.
        return START_REDELIVER_INTENT;
    }

}
