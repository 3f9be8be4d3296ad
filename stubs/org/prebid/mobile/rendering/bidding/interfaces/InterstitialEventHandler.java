// Stand-in for Prebid Mobile (InterstitialEventHandler): the ad server side of an interstitial.
package org.prebid.mobile.rendering.bidding.interfaces;

import org.prebid.mobile.rendering.bidding.data.bid.Bid;

/**
 * This stub declares no trackImpression, unlike the SDK's interface, which has it.
 */
public interface InterstitialEventHandler {

    void setInterstitialEventListener(InterstitialEventListener listener);

    /** Asks the ad server for an ad, with the Prebid bid's targeting when there is a bid (null: none). */
    void requestAdWithBid(Bid bid);

    /** Shows the ad server's ad (after onAdServerWin). */
    void show();

    void destroy();
}
