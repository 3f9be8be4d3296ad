/*
 * Passes rewarded ad events to the owner's bidder and then to the base handler. On LOADED, the
 * bidder's bid response is first refreshed from the owner's Prebid unit, so the bidder handles
 * that event with the new response.
 */
package ads;

import android.app.Activity;
import android.content.Context;

import io.weldero.mobile.core.utils.LogUtils;

import app.ads.config.PrebidBidder;

import org.prebid.mobile.api.eventhandlers.CustomGamRewardedEventHandler;
import org.prebid.mobile.eventhandlers.AdEvent;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

public final class RewardedEventForwarder extends CustomGamRewardedEventHandler {

    public final PrebidRewardAd host;

    /**
     * context must be an Activity; any other Context fails the cast with ClassCastException.
     */
    public RewardedEventForwarder(Context context, PrebidRewardAd host, String adUnitId) {
        super((Activity)context, adUnitId);
        this.host = host;
    }

    @Override
    public void a(AdEvent event) {
        if (event == AdEvent.LOADED) {
            PrebidBidder bidder = host.partner.getValue();
            // Stored before onAdEvent so the bidder holds it on LOADED; with no prebidAdUnit yet, null
            // is stored.
            BidResponse bidResponse = host.prebidAdUnit != null ? host.prebidAdUnit.d : null;
            LogUtils.INSTANCE.d("updateBidResponse");
            bidder.bidResponse = bidResponse;
        }

        // Every event, not only LOADED, reaches the bidder, and always before the base handler
        // sees it.
        host.partner.getValue().onAdEvent(event);

        super.a(event);
    }
}
