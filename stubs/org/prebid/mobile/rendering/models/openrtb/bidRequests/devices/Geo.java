// Stand-in for Prebid Mobile (Geo): the OpenRTB device.geo object.
package org.prebid.mobile.rendering.models.openrtb.bidRequests.devices;

import org.json.JSONException;
import org.json.JSONObject;

public class Geo {

    public Integer type;
    public String country;

    /**
     * Only type and country are written. Prebid Mobile's Geo also has lat and lon.
     */
    public JSONObject getJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        if (type != null) {
            json.put("type", type);
        }
        if (country != null) {
            json.put("country", country);
        }
        return json;
    }
}
