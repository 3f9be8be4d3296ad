// Stand-in for Prebid Mobile (PrebidMediationDelegate): hands a mediation unit's bid to the mediating SDK.
package org.prebid.mobile.api.mediation;

import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

import java.util.HashMap;

public interface PrebidMediationDelegate {

    /** The response of the last fetch (null without a bid) is put where the mediation adapter reads it. */
    void setResponseToLocalExtras(BidResponse response);

    /** The winning bid's targeting (empty without a bid). */
    void handleKeywordsUpdate(HashMap<String, String> keywords);
}
