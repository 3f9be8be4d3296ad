// Stand-in for Prebid Mobile (BannerEventHandler): the ad server side of a banner.
package org.prebid.mobile.rendering.bidding.interfaces;

import org.prebid.mobile.AdSize;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;

/**
 * This stub declares no trackImpression, unlike the SDK's interface, which has it.
 */
public interface BannerEventHandler {

    AdSize[] getAdSizeArray();

    void setBannerEventListener(BannerEventListener listener);

    /** Asks the ad server for an ad, with the Prebid bid's targeting when there is a bid (null: none). */
    void requestAdWithBid(Bid bid);

    void destroy();
}
