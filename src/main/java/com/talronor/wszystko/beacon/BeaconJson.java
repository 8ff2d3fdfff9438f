/*
 * Builds the JSON bodies the backend expects for beacon events and the shopping cart, and posts
 * beacon actions through the application's ApiClient. The constructor stores the context in a
 * static field that cartToJson and the instance methods read, so an instance must exist before
 * cartToJson is called. sendDiscovery and sendAction both go through postBeaconAction, which
 * builds the body with buildActionJson and posts it to the "action" endpoint.
 */
package com.talronor.wszystko.beacon;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.talronor.cbeacon.IBeacon;
import com.talronor.wszystko.MyApplication;
import com.talronor.wszystko.data.Product;
import com.talronor.wszystko.net.ApiClient;
import com.talronor.wszystko.net.model.ApplicationActionsResponse;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeaconJson {
    /**
     * Shared by all instances; each constructor call replaces it.
     */
    private static Context context;

    public BeaconJson(Context context) {
        BeaconJson.context = context;
    }

    /**
     * Returns null for a null or empty basket. The context is cast straight to MyApplication, so
     * it must be the application object itself. A failed put is only printed, and the partly
     * filled object is still returned. Example: a two-product basket gives two products entries,
     * wholeCart 1, the ANDROID_ID and placeId from the first product's shop.
     */
    public static JSONObject cartToJson() {
        final MyApplication app = ((MyApplication) context);
        final Product[] cart = app.getDatabaseAdapter().getBasket();

        if (cart == null || cart.length < 1)
            return null;

        JSONObject jObject = new JSONObject();
        try {

            final JSONArray jsonArray = new JSONArray();
            for (Product product : cart)
                jsonArray.put(product.toJson());

            jObject.put("products", jsonArray);
            jObject.put("wholeCart", 1);
            jObject.put("uniqueId", Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
            if (cart.length > 0)
                jObject.put("placeId", cart[0].getShopId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jObject;
    }

    private HttpResponse postBeaconAction(IBeacon beacon, RequestAction appType, int actionId) throws JSONException, UnsupportedEncodingException {
        ApiClient client = ((MyApplication) context.getApplicationContext()).getApiClient();
        return client.postJson("action", buildActionJson(beacon, appType, actionId));
    }

    /**
     * A null beacon yields an empty object rather than an error; the UUID is upper-cased so one
     * beacon always serializes to the same string.
     */
    public static JSONObject beaconToJson(IBeacon iBeacon) throws JSONException {
        JSONObject jObject = new JSONObject();
        if (iBeacon != null) {
            jObject.put("uuid", iBeacon.getUuid().toString().toUpperCase());
            jObject.put("major", iBeacon.getMajor());
            jObject.put("minor", iBeacon.getMinor());
            jObject.put("beaconParams", beaconParamsToJson(iBeacon));
        }
        return jObject;
    }

    /**
     * Empty when the beacon or its data is missing, so beaconToJson always has a beaconParams
     * value.
     */
    protected static JSONObject beaconParamsToJson(IBeacon iBeacon) throws JSONException {
        JSONObject jObject = new JSONObject();
        if (iBeacon != null && iBeacon.getBeaconData() != null) {
            jObject.put("temp", iBeacon.getBeaconData().getTemperature());
            jObject.put("battery", iBeacon.getBeaconData().getBatteryLevel());
        }
        return jObject;
    }

    /**
     * Discovery is always a LocationAction with code 0; a null HTTP response from ApiClient gives
     * null here.
     */
    public LocationActionsResponse sendDiscovery(IBeacon beacon) throws JSONException, UnsupportedEncodingException {
        HttpResponse response = postBeaconAction(beacon, RequestAction.LocationAction, BeaconActionType.Discovery.getCode());
        if (response != null) {
            return new LocationActionsResponse(response);
        }
        return null;
    }

    public ApplicationActionsResponse sendAction(IBeacon beacon, LocationActionEntry actionEntry) throws JSONException, UnsupportedEncodingException {
        HttpResponse response = postBeaconAction(beacon, actionEntry.appType, actionEntry.getActionId());
        return new ApplicationActionsResponse(response);
    }

    /**
     * basket_id is added only for Finalize and only when a basketId is stored in "prefs"; other
     * types never carry it.
     */
    protected JSONObject buildActionJson(IBeacon beacon, RequestAction appType, int actionId) throws JSONException {
        JSONObject jObject = new JSONObject();
        jObject.put("appType", appType.getValue());
        jObject.put("id", actionId);
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_MULTI_PROCESS);
        if (appType == RequestAction.Finalize && prefs.getString("basketId", null) != null) {
            jObject.put("basket_id", prefs.getString("basketId", null));
        }
        jObject.put("uniqueId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        jObject.put("beacon", beaconToJson(beacon));
        return jObject;
    }
}
