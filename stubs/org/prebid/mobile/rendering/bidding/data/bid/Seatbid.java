// Stand-in for Prebid Mobile (Seatbid): the bids of one bidder seat.
package org.prebid.mobile.rendering.bidding.data.bid;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Seatbid {

    private final String seat;
    private final List<Bid> bids = new ArrayList<>();

    Seatbid(JSONObject json) {
        seat = json.optString("seat");
        JSONArray array = json.optJSONArray("bid");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject bid = array.optJSONObject(i);
            if (bid != null) {
                bids.add(new Bid(bid));
            }
        }
    }

    public String getSeat() {
        return seat;
    }

    public List<Bid> getBids() {
        return bids;
    }
}
