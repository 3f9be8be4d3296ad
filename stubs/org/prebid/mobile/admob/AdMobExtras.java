// Stand-in for Prebid Mobile (AdMob mediation utils, internals): how a bid is written into AdMob's extras bundle.
package org.prebid.mobile.admob;

import android.os.Bundle;

import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

import java.util.ArrayList;
import java.util.Map;

final class AdMobExtras {

    static final String RESPONSE_ID = "prebid_response_id";

    private AdMobExtras() {
    }

    static void setResponse(Bundle extras, BidResponse response) {
        if (extras == null) {
            return;
        }
        if (response == null) {
            extras.remove(RESPONSE_ID);
        } else {
            extras.putString(RESPONSE_ID, response.getId());
        }
    }

    /** Replaces the hb_ keys of the bundle with these. */
    static void setKeywords(Bundle extras, Map<String, String> keywords) {
        if (extras == null) {
            return;
        }
        for (String key : new ArrayList<>(extras.keySet())) {
            if (key.startsWith("hb_")) {
                extras.remove(key);
            }
        }
        if (keywords != null) {
            for (Map.Entry<String, String> entry : keywords.entrySet()) {
                extras.putString(entry.getKey(), entry.getValue());
            }
        }
    }
}
