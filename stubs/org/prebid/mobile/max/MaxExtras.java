// Stand-in for Prebid Mobile (MAX mediation utils, internals): how a bid is written into MAX local extra parameters.
package org.prebid.mobile.max;

import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

import java.util.HashMap;
import java.util.Map;

final class MaxExtras {

    static final String RESPONSE_ID = "prebid_response_id";
    private static final String[] KEYS = {"hb_bidder", "hb_pb", "hb_size", "hb_cache_id"};

    interface Sink {
        void put(String key, Object value);
    }

    private MaxExtras() {
    }

    static void setResponse(Sink sink, BidResponse response) {
        sink.put(RESPONSE_ID, response == null ? null : response.getId());
    }

    /** The known hb_ keys are set from these keywords; the ones missing are cleared (null). */
    static void setKeywords(Sink sink, HashMap<String, String> keywords) {
        Map<String, String> values = keywords == null ? new HashMap<>() : keywords;
        for (String key : KEYS) {
            sink.put(key, values.get(key));
        }
        for (Map.Entry<String, String> entry : values.entrySet()) {
            sink.put(entry.getKey(), entry.getValue());
        }
    }
}
