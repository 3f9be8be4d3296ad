// Stand-in for Prebid Mobile (StandaloneInterstitialEventHandler): no ad server; the Prebid bid is the ad.
package org.prebid.mobile.rendering.bidding.interfaces;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;

public class StandaloneInterstitialEventHandler implements InterstitialEventHandler {

    private InterstitialEventListener listener;

    @Override
    public void setInterstitialEventListener(InterstitialEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void requestAdWithBid(Bid bid) {
        if (listener == null) {
            return;
        }
        if (bid != null) {
            listener.onPrebidSdkWin();
        } else {
            listener.onAdFailed(new AdException(AdException.NO_BIDS, "No bid and no ad server"));
        }
    }

    @Override
    public void show() {
    }

    @Override
    public void destroy() {
        listener = null;
    }
}
