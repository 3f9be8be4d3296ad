// Stand-in for Prebid Mobile (BidRequest): an OpenRTB bid request (imps, app and device).
package org.prebid.mobile.rendering.models.openrtb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.prebid.mobile.rendering.models.openrtb.bidRequests.Device;
import org.prebid.mobile.rendering.models.openrtb.bidRequests.Imp;

import java.util.ArrayList;
import java.util.List;

public class BidRequest {

    private final ArrayList<Imp> imp = new ArrayList<>();
    private final Device device = new Device();
    /** The app's bundle (package name); null leaves "app" out. */
    public String appBundle;

    public List<Imp> getImp() {
        return imp;
    }

    public Device getDevice() {
        return device;
    }

    /**
     * Writes only imp, app.bundle and device. Prebid Mobile's BidRequest also writes its id,
     * source, regs, user and ext when they are set.
     */
    public JSONObject getJsonObject() {
        JSONObject json = new JSONObject();
        try {
            JSONArray imps = new JSONArray();
            for (Imp one : imp) {
                if (one != null) {
                    imps.put(one.getJsonObject());
                }
            }
            json.put("imp", imps);
            if (appBundle != null) {
                json.put("app", new JSONObject().put("bundle", appBundle));
            }
            json.put("device", device.getJsonObject());
        } catch (JSONException ignored) {
        }
        return json;
    }
}
