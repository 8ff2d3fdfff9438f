/*
 * Handles a tap on a beacon notification. onHandleIntent records the tap in shared preferences,
 * rebuilds a BeaconNotice from the intent extras, keeps the intent in lastIntent and starts a
 * ScenarioRequest with this service as listener. onScenarioResponse opens DummyActivity or
 * MainActivity and then hands the result to MyApplication. onActionResponse picks the activity
 * from the basket's template type and stores dialog payloads through forwardAction. Both callbacks
 * read lastIntent, so they depend on onHandleIntent having run first.
 */
package com.talronor.wszystko.adapters;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;

import com.talronor.wszystko.MyApplication;
import com.talronor.wszystko.activities.DummyActivity;
import com.talronor.wszystko.activities.MainActivity;
import com.talronor.wszystko.activities.templates.TemplateType;
import com.talronor.wszystko.beacon.BeaconSnapshot;
import com.talronor.wszystko.beaconmodel.BeaconNotice;
import com.talronor.wszystko.net.model.BasketResponse;
import com.talronor.wszystko.net.model.DetailsResponse;
import com.talronor.wszystko.net.task.ActionListener;
import com.talronor.wszystko.net.task.ScenarioListener;
import com.talronor.wszystko.net.task.ScenarioRequest;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationClickedService extends IntentService implements ScenarioListener, ActionListener {
    /**
     * Set in onHandleIntent before the request is executed; both response callbacks copy its
     * extras into the activities they start.
     */
    private Intent lastIntent;
    /**
     * Opened lazily by markEnteredFromNotification on first use.
     */
    private SharedPreferences preferences;

    public NotificationClickedService() {
        super("NotificationClickedService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        markEnteredFromNotification();

        // Missing int extras fall back to 0.
        int id = intent.getIntExtra("action_id", 0);
        String logoUrl =  intent.getStringExtra("app_type_key");
        int minor = intent.getIntExtra("minor", 0);
        int major = intent.getIntExtra("major", 0);
        String uuidStr = intent.getStringExtra("uuid");

        BeaconNotice beaconNotice = new BeaconNotice();
        beaconNotice.setActionId(id);
        BeaconSnapshot beaconSnapshot = new BeaconSnapshot();
        beaconSnapshot.setMajor(major);
        beaconSnapshot.setMinor(minor);
        // UUID.fromString throws on a null or malformed string, so the intent must carry a valid
        // uuid extra.
        beaconSnapshot.setUuid(UUID.fromString(uuidStr));
        beaconNotice.setBeacon(beaconSnapshot);

        beaconNotice.setAppType(logoUrl);
        lastIntent = intent;

        String beaconAddress = intent.getStringExtra("beacon_address_key");
        ScenarioRequest scenarioRequest = new ScenarioRequest(getApplicationContext(), this, beaconNotice, beaconAddress);
        scenarioRequest.execute();
    }

    private void markEnteredFromNotification() {
        if (preferences == null) {
            preferences = getSharedPreferences("is_dialog_preferences", MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("entered_from_notification_key", true);
        // commit writes synchronously, so the flag is stored before the scenario request starts.
        editor.commit();
    }

    @Override
    public void onActionResponse(BasketResponse basketResponse, BeaconNotice beaconNotice) {
        if (basketResponse != null) {
            String templateType = null;
            // If parsing fails, templateType stays null; if TemplateType.classFor then yields no
            // class, MainActivity is used instead.
            try {
                JSONObject json = new JSONObject(basketResponse.getJson());
                JSONObject message = json.getJSONObject("message");
                templateType = message.optString("templateType");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Attached to lastIntent so every activity started below receives the raw JSON through
            // putExtras.
            lastIntent.putExtra("json", basketResponse.getJson());

            Class<?> clazz = TemplateType.classFor(TemplateType.fromValue(templateType));
            if (clazz == null) {
                clazz = MainActivity.class;
            }
            // The dialog decision uses the response's own template type, not the value parsed from
            // the JSON above.
            boolean dialog = basketResponse.getTemplateType() == TemplateType.Dialog;
            // Counts as foreground whenever any running task has a base activity from this
            // package, per isAppInForeground.
            if (isAppInForeground("com.talronor.wszystko")) {
                // In the foreground, a dialog payload is saved to the database and only
                // DummyActivity is started.
                if (dialog) {
                    forwardAction(lastIntent.getStringExtra("json"), lastIntent.getIntExtra("action_id", -1));
                    Intent i = new Intent(this.getApplicationContext(), DummyActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.getApplicationContext().startActivity(i);
                } else {
                    Intent i = new Intent(this.getApplicationContext(), clazz);
                    i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtras(lastIntent);
                    this.getApplicationContext().startActivity(i);
                }
            } else {
                // In the background, a dialog is saved and MainActivity is brought forward with
                // all the notification extras.
                if (dialog) {
                    forwardAction(lastIntent.getStringExtra("json"), lastIntent.getIntExtra("action_id", -1));
                    Intent x = new Intent(this.getApplicationContext(), MainActivity.class);
                    x.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                    x.putExtras(lastIntent);
                    this.getApplicationContext().startActivity(x);
                } else {
                    // For a non-dialog template in the background, MainActivity is started first
                    // and the template activity is started after it, with the same extras.
                    Intent i = new Intent(this.getApplicationContext(), MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtras(lastIntent);
                    this.getApplicationContext().startActivity(i);

                    Intent x = new Intent(this.getApplicationContext(), clazz);
                    x.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    x.putExtras(lastIntent);
                    this.getApplicationContext().startActivity(x);
                }
            }
        } else {
            // A null response still brings MainActivity forward, but without the notification's
            // extras.
            Intent i = new Intent(this.getApplicationContext(), MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
            this.getApplicationContext().startActivity(i);
        }
    }

    @Override
    public void onScenarioResponse(DetailsResponse detailsResponse, BeaconNotice beaconNotice, String beaconAddress) {
        // The notice is enabled before it is forwarded to MyApplication below.
        beaconNotice.setEnabled(true);

        if (isAppInForeground("com.talronor.wszystko")) {
            Intent i = new Intent(this.getApplicationContext(), DummyActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.getApplicationContext().startActivity(i);
        } else {
            Intent i = new Intent(this.getApplicationContext(), MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtras(lastIntent);
            this.getApplicationContext().startActivity(i);
        }
        ((MyApplication) getApplicationContext()).forwardBeaconEvent(detailsResponse, beaconNotice, beaconAddress);
    }

    public void forwardAction(String json, int actionId) {
        // Saves only when the application has a database adapter; otherwise the payload is not
        // stored.
        if (((MyApplication) getApplication()).getDatabaseAdapter() != null) {
            ((MyApplication) getApplication()).getDatabaseAdapter().saveDialog(json, actionId);
        }
    }

    public boolean isAppInForeground(String packageName) {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every task the system is willing to report.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);

        boolean wszystkoPackage = false;
        for (int i = 0; i < taskInfo.size(); i++) {
            ActivityManager.RunningTaskInfo ti = taskInfo.get(i);
            ComponentName cn = ti.baseActivity;
            String basePkgName = cn.getPackageName().toString();
            // Any matching task counts, not only the top one, so an app sitting in the background
            // can still match.
            if (basePkgName.equals(packageName)) {
                wszystkoPackage = true;
                break;
            }
        }
        return wszystkoPackage;
    }
}
