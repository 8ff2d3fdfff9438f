/*
 * Parses the server reply, through BaseResponse's jsonObject, into LocationActionEntry items,
 * which findActionsFor filters for one BeaconTransition. Entries from the "anotherLocations" array
 * come first in array order, followed by "currentLocationAction" if present. With no jsonObject,
 * or neither key, the list stays empty. Any malformed entry makes the constructor throw
 * JSONException.
 */
package com.talronor.wszystko.beacon;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;

import com.talronor.wszystko.net.model.BaseResponse;

public class LocationActionsResponse extends BaseResponse {
    protected List actions;

    public LocationActionsResponse(HttpResponse httpResponse) throws JSONException {
        super(httpResponse);
        actions = new ArrayList();
        if ((jsonObject != null) && jsonObject.has("anotherLocations")) {
            JSONArray anotherLocation = jsonObject.getJSONArray("anotherLocations");
            for (int i = 0; i < anotherLocation.length(); i++) {
                actions.add(new LocationActionEntry(this, anotherLocation.getJSONObject(i)));
            }
        }
        if ((jsonObject != null) && jsonObject.has("currentLocationAction")) {
            actions.add(new LocationActionEntry(this, jsonObject.getJSONObject("currentLocationAction")));
        }
    }

    /**
     * Builds a new list on each call, keeping the stored order, and returns it empty when nothing
     * matches.
     */
    public ArrayList findActionsFor(BeaconTransition region) {
        ArrayList<LocationActionEntry> list = new ArrayList();
        for (LocationActionEntry entry : (List<LocationActionEntry>) getActions()) {
            if (entry.isForRegion(region)) {
                list.add(entry);
            }
        }
        return list;
    }

    public List getActions() {
        return actions;
    }
}
