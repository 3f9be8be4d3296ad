// Stand-in for Prebid Mobile (Bid): one OpenRTB bid.
package org.prebid.mobile.rendering.bidding.data.bid;

import org.json.JSONObject;

public class Bid {

    private final String id;
    private final double price;
    private final String adm;
    private final Prebid prebid;

    Bid(JSONObject json) {
        id = json.optString("id");
        price = json.optDouble("price", 0.0);
        adm = json.optString("adm");
        JSONObject ext = json.optJSONObject("ext");
        prebid = ext != null && ext.optJSONObject("prebid") != null ? new Prebid(ext.optJSONObject("prebid")) : null;
    }

    public String getId() {
        return id;
    }

    /** CPM in the response currency. */
    public double getPrice() {
        return price;
    }

    public String getAdm() {
        return adm;
    }

    public Prebid getPrebid() {
        return prebid;
    }
}
