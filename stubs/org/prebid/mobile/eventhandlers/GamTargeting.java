// Stand-in for Prebid Mobile (GAM event handlers, internals): the GAM request carrying a bid's targeting.
package org.prebid.mobile.eventhandlers;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import org.prebid.mobile.StandIn;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;

import java.util.Map;

public final class GamTargeting {

    private GamTargeting() {
    }

    /** A GAM request with the bid's hb_ targeting as custom targeting (none without a bid). */
    public static AdManagerAdRequest request(Bid bid) {
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        if (bid != null && bid.getPrebid() != null) {
            for (Map.Entry<String, String> entry : bid.getPrebid().getTargeting().entrySet()) {
                builder.addCustomTargeting(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    /**
     * Whether the ad server serves the Prebid line item: it does when there is a bid priced at least as high as the
     * ad server's own demand for this unit ("ecpm=" in the GAM ad unit id, 0 without).
     */
    public static boolean prebidWins(Bid bid, String gamAdUnitId) {
        return bid != null && bid.getPrice() >= StandIn.number(gamAdUnitId, "ecpm", 0.0);
    }
}
