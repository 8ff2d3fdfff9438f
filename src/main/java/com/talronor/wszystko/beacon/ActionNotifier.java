/*
 * Posts a system notification built from an incoming Intent: its "title" extra becomes the text,
 * and tapping it starts NotificationClickedService with all of that Intent's extras. The
 * "action_id" extra is used as both the PendingIntent request code and the notification id, so a
 * later call with the same id replaces the earlier notification and its pending extras.
 */
package com.talronor.wszystko.beacon;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.talronor.wszystko.R;
import com.talronor.wszystko.adapters.NotificationClickedService;

public class ActionNotifier {

    Context context;
    Intent intent;

    public ActionNotifier(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    public void show() {

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(intent.getStringExtra("title"))
                .setAutoCancel(true)
                .setSound(defaultSoundUri);


        // Off/on durations in milliseconds, starting with a pause: 21 values give ten 25 ms buzzes
        // separated by 75 ms gaps, about 1.1 s in total.
        long[] pattern = {75, 25, 75, 25, 75, 25,
                75, 25, 75, 25, 75, 25,
                75, 25, 75, 25, 75, 25
                , 75, 25, 75};

        notificationCompatBuilder.setVibrate(pattern);
        int actionId = 0;

        // Without the extra, actionId stays 0, so every such notification shares id 0 and replaces
        // the previous one.
        if (intent.hasExtra("action_id")) {
            actionId = intent.getIntExtra("action_id", 0);
        }

        Intent resultIntent = new Intent(context, NotificationClickedService.class);
        resultIntent.putExtras(intent.getExtras());

        Log.e("error", "CREATING NOTIFICATION , ID = " + actionId);
        // With FLAG_UPDATE_CURRENT, an existing PendingIntent with the same request code gets
        // these new extras, while different ids keep separate PendingIntents.
        PendingIntent pendingIntent = PendingIntent.getService(context, actionId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationCompatBuilder.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(actionId, notificationCompatBuilder.build());

    }
}
