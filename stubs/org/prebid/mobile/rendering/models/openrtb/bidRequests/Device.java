// Stand-in for Prebid Mobile (Device): the OpenRTB device object.
package org.prebid.mobile.rendering.models.openrtb.bidRequests;

import org.json.JSONException;
import org.json.JSONObject;
import org.prebid.mobile.rendering.models.openrtb.bidRequests.devices.Geo;

public class Device {

    private Geo geo;

    public Geo getGeo() {
        return geo;
    }

    public void setGeo(Geo geo) {
        this.geo = geo;
    }

    public JSONObject getJsonObject() throws JSONException {
        // os is fixed to "android" and only geo follows. Prebid Mobile's Device writes each field
        // that was set.
        JSONObject json = new JSONObject().put("os", "android");
        if (geo != null) {
            json.put("geo", geo.getJsonObject());
        }
        return json;
    }
}
