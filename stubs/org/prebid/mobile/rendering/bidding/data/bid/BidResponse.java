// Stand-in for Prebid Mobile (BidResponse): an OpenRTB bid response and its winning bid.
package org.prebid.mobile.rendering.bidding.data.bid;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BidResponse {

    private final String responseJson;
    private final String id;
    private final List<Seatbid> seatbids = new ArrayList<>();
    private Bid winningBid;

    public BidResponse(String json) throws JSONException {
        responseJson = json;
        JSONObject root = new JSONObject(json);
        id = root.optString("id");
        JSONArray array = root.optJSONArray("seatbid");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject seat = array.optJSONObject(i);
            if (seat != null) {
                seatbids.add(new Seatbid(seat));
            }
        }
        for (Seatbid seatbid : seatbids) {
            for (Bid bid : seatbid.getBids()) {
                if (winningBid == null || bid.getPrice() > winningBid.getPrice()) {
                    winningBid = bid;
                }
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getResponseJson() {
        return responseJson;
    }

    public Bid getWinningBid() {
        return winningBid;
    }

    public List<Seatbid> getSeatbids() {
        return seatbids;
    }

    /** The winning bid's ad server targeting (hb_bidder, hb_pb, hb_size, hb_cache_id); empty without a bid. */
    public HashMap<String, String> getTargeting() {
        HashMap<String, String> out = new HashMap<>();
        if (winningBid != null && winningBid.getPrebid() != null) {
            out.putAll(winningBid.getPrebid().getTargeting());
        }
        return out;
    }
}
