// Stand-in for Prebid Mobile (Prebid): a bid's ext.prebid part (its type and ad server targeting).
package org.prebid.mobile.rendering.bidding.data.bid;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Prebid {

    private final String type;
    private final HashMap<String, String> targeting = new HashMap<>();

    Prebid(JSONObject json) {
        type = json == null ? "" : json.optString("type");
        JSONObject t = json == null ? null : json.optJSONObject("targeting");
        if (t != null) {
            Iterator<String> keys = t.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                targeting.put(key, t.optString(key));
            }
        }
    }

    public String getType() {
        return type;
    }

    public Map<String, String> getTargeting() {
        return targeting;
    }
}
