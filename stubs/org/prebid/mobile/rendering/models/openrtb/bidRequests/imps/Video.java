// Stand-in for Prebid Mobile (Video): the OpenRTB imp.video object.
package org.prebid.mobile.rendering.models.openrtb.bidRequests.imps;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Video {

    public String[] mimes;
    public int[] protocols;
    public Integer w;
    public Integer h;
    public Integer placement;
    public Integer linearity;
    public Integer minbitrate;
    public Integer maxbitrate;
    public int[] playbackmethod;
    public int[] api;

    /** The non-null fields, under their OpenRTB names. */
    public JSONObject getJsonObject() {
        // Only these ten fields are written. Prebid Mobile's Video also carries durations, start
        // delay, position and delivery.
        JSONObject json = new JSONObject();
        try {
            if (mimes != null) {
                JSONArray array = new JSONArray();
                for (String mime : mimes) {
                    array.put(mime);
                }
                json.put("mimes", array);
            }
            putInts(json, "protocols", protocols);
            putInt(json, "w", w);
            putInt(json, "h", h);
            putInt(json, "placement", placement);
            putInt(json, "linearity", linearity);
            putInt(json, "minbitrate", minbitrate);
            putInt(json, "maxbitrate", maxbitrate);
            putInts(json, "playbackmethod", playbackmethod);
            putInts(json, "api", api);
        } catch (JSONException ignored) {
        }
        return json;
    }

    private static void putInt(JSONObject json, String key, Integer value) throws JSONException {
        if (value != null) {
            json.put(key, value);
        }
    }

    private static void putInts(JSONObject json, String key, int[] values) throws JSONException {
        if (values != null) {
            JSONArray array = new JSONArray();
            for (int value : values) {
                array.put(value);
            }
            json.put(key, array);
        }
    }
}
