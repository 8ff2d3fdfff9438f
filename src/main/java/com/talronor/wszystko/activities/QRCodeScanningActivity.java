/*
 * Runs a camera preview that decodes QR codes, and turns server scenario data into screens or
 * dialogs. onResume builds a fresh CameraManager with its DecodeHandler and frame callback, and
 * gives it to the preview and overlay views; onPause closes the camera, so the two must stay
 * paired. onResult stores the scenario's run and watch lists on beaconScenario and sends each run
 * action through launchRequest. onScenarioResponse then opens activity templates or dialog adverts
 * and closes this screen.
 */
package com.talronor.wszystko.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.talronor.wszystko.MyApplication;
import com.talronor.wszystko.R;
import com.talronor.wszystko.activities.templates.TemplateType;
import com.talronor.wszystko.beacon.BeaconInRangeData;
import com.talronor.wszystko.beacon.BeaconInfo;
import com.talronor.wszystko.beacon.BeaconMessage;
import com.talronor.wszystko.beacon.RequestAction;
import com.talronor.wszystko.beacon.ScenarioResponse;
import com.talronor.wszystko.beaconmodel.BeaconNotice;
import com.talronor.wszystko.net.model.BaseResponse;
import com.talronor.wszystko.net.model.DetailsResponse;
import com.talronor.wszystko.net.task.FinalizationListener;
import com.talronor.wszystko.net.task.FinalizationRequest;
import com.talronor.wszystko.net.task.LocationActionListener;
import com.talronor.wszystko.net.task.ScenarioListener;
import com.talronor.wszystko.net.task.ScenarioRequest;
import com.talronor.wszystko.viewAddons.qrcodes.BoundingView;
import com.talronor.wszystko.viewAddons.qrcodes.CameraManager;
import com.talronor.wszystko.viewAddons.qrcodes.CameraPreviewView;
import com.talronor.wszystko.viewAddons.qrcodes.DecodeHandler;
import com.talronor.wszystko.viewAddons.qrcodes.PreviewFrameCallback;

import java.util.List;

import org.json.JSONException;

public class QRCodeScanningActivity extends Activity implements ScenarioListener, FinalizationListener, LocationActionListener {

    /**
     * While this is null, onResult parses and logs the response but stores and launches nothing.
     */
    BeaconInRangeData beaconScenario;
    private CameraPreviewView cameraPreview;
    /**
     * Replaced on every onResume together with the camera manager.
     */
    Handler handler;
    /**
     * Created in onResume and closed in onPause.
     */
    private CameraManager cameraManager;

    /**
     * For each out action, "getTemplate" is set as the app type and copied into the notice's app
     * type, and the action id becomes its action id. launchRequest branches on that app type.
     */
    private void launchOutActions(BeaconInRangeData beaconScenario) {
        for (Object action : beaconScenario.getOutActions()) {

            BeaconNotice notice = new BeaconNotice();
            BeaconInfo message = (BeaconInfo) action;

            message.setAppType("getTemplate");

            notice.setAppType(message.getAppType());
            notice.setActionId(message.getId());

            launchRequest(this, notice, beaconScenario.getAddress());
        }
    }

    @Override
    public void onTaskStarted() {

    }

    /**
     * A Finalize2 app type starts a FinalizationRequest only when the stored basket is not empty;
     * otherwise it does nothing. Any other app type executes a ScenarioRequest for the beacon
     * address. In both cases this activity is passed as both the context and the listener.
     */
    public void launchRequest(Context context, BeaconNotice notice, String address) {
        if (notice.getAppType().equals(RequestAction.Finalize2.getValue())) {
            if (!((MyApplication) context.getApplicationContext()).getDatabaseAdapter().isBasketEmpty()) {
                FinalizationRequest request = new FinalizationRequest(this, this, notice);

                request.start();
            }
        }
        else {
            ScenarioRequest request = new ScenarioRequest(this, this, notice, address);

            request.execute();
        }
    }

    /**
     * Finalization results are ignored here.
     */
    @Override
    public void onFinalized(BaseResponse result, BeaconNotice notice) {

    }

    @Override
    public void onResult(BaseResponse result, String address) {
        // Only proceeds when the error code equals getStatusCode(). A JSON parse failure is only
        // logged.
        if(result != null && result.getErrorCode() == result.getStatusCode()) {
            ScenarioResponse response;

            try {
                // A successful parse marks the scenario as notified. It then replaces its out
                // actions with the run list and its in actions with the watch list, and launches
                // the out actions only if there are any.
                response = new ScenarioResponse(result.getJsonObject());

                // Logs the beacon minor, or an empty string when there is no scenario, together
                // with the full JSON at error level.
                Log.e("testResponse", "handleBeaconScenarioDataResponse JSON [" + (beaconScenario != null ? beaconScenario.getMinor() : "") + "] = " + result.getJsonObject().toString());

                if (beaconScenario != null) {
                    beaconScenario.setNotified(true);

                    beaconScenario.setOutActions(response.getToRun());
                    beaconScenario.setInActions(response.getToWatch());

                    if (beaconScenario.getOutActions() != null && !beaconScenario.getOutActions().isEmpty()) {
                        launchOutActions(beaconScenario);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Log.e("error", "ERROR HANDLING RESPONSE !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! ");
        }
    }

    /**
     * Each run message is dispatched by template type: an activity class gets an intent with the
     * message JSON and the beacon's minor, major and upper-cased uuid, and a Dialog template shows
     * an advert. For a Dialog, the activity host is used if present; otherwise the main activity
     * is used only when an activity context also exists. A null response or an empty list keeps
     * the screen open.
     */
    @Override
    public void onScenarioResponse(DetailsResponse response, BeaconNotice notice, String address) {

        if(response != null && !response.getToRun().isEmpty()) {
            for(BeaconMessage beaconMessage:  (List<BeaconMessage>)response.getToRun()) {

                // Template types with an activity class are started from the application's current
                // activity context, or from this screen when the app has none yet.
                Class activityClass = beaconMessage.getTemplateType().getActivityClass();
                if(activityClass != null){
                    Intent intent = new Intent(this, activityClass);
                    intent.putExtra("json", beaconMessage.toJsonString());
                    intent.putExtra("minor", beaconScenario.getMinor());
                    intent.putExtra("major", beaconScenario.getMajor());
                    intent.putExtra("uuid", beaconScenario.getUuid().toUpperCase());

                    if(((MyApplication)getApplicationContext()).getActivityContext() != null)
                        ((MyApplication)getApplicationContext()).getActivityContext().startActivity(intent);
                    else
                        startActivity(intent);

                }
                else if (beaconMessage.getTemplateType() == TemplateType.Dialog){
                    if(((MyApplication)getApplicationContext()).getActivityHost() != null)
                        ((MyApplication)getApplicationContext()).getActivityHost().showAdvertIfValid(beaconMessage.toJsonString(), notice.getActionId());
                    else if(((MyApplication)getApplicationContext()).getActivityContext() != null
                            && ((MyApplication)getApplicationContext()).mainActivity != null)
                        ((MyApplication)getApplicationContext()).mainActivity.showAdvertIfValid(beaconMessage.toJsonString(), notice.getActionId());
                }

                // finish is called after each message, but the loop still dispatches the remaining
                // messages.
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedState){
        super.onCreate(savedState);
        // Only the layout is set here; the camera is set up in onResume so it is reacquired after
        // every pause.
        setContentView(R.layout.activity_capture);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Closes the camera whenever the screen leaves the foreground; onResume creates a new
        // manager.
        cameraManager.closeCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();

        cameraManager = new CameraManager();
        handler = new DecodeHandler(cameraManager, this, new QrCodeResultListener(this));

        // Each preview frame callback passes frames to the handler, which decodes them and reports
        // to QrCodeResultListener.
        cameraManager.requestPreviewFrame(new PreviewFrameCallback(handler, cameraManager));

        cameraPreview = (CameraPreviewView) findViewById(R.id.camera_preview);
        cameraPreview.setCameraManager(cameraManager);

        BoundingView overlay = (BoundingView)findViewById(R.id.bounding_view);
        overlay.setCameraManager(cameraManager);

    }
}
