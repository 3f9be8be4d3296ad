/*
 * Does the same relay for the banner-interstitial holder: on LOADED it copies the banner's bid
 * response into the holder's bidder, then forwards every event to that bidder and then to the
 * superclass handler.
 */
package ads;

import android.content.Context;

import io.weldero.mobile.core.utils.LogUtils;

import app.ads.config.PrebidBidder;

import org.prebid.mobile.AdSize;
import org.prebid.mobile.eventhandlers.AdEvent;
import org.prebid.mobile.eventhandlers.GamBannerEventHandler;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

public final class BannerRelayHandler extends GamBannerEventHandler {

    public final PrebidBannerInterstitialAd holder;

    public BannerRelayHandler(Context context, String adUnitId, PrebidBannerInterstitialAd holder, AdSize[] adSizes) {
        super(context, adUnitId, adSizes);
        this.holder = holder;
    }

    @Override
    public void onEvent(AdEvent adEvent) {
        if (adEvent == AdEvent.LOADED) {
            // Read straight from the field with no null check, so the holder must have its bidder
            // set before any event arrives.
            PrebidBidder bidder = holder.partnerInfo;
            BidResponse bidResponse = holder.banner!=null?holder.banner.getBidResponse():null;
            LogUtils.INSTANCE.d("updateBidResponse");
            bidder.bidResponse = bidResponse;
        }
        holder.partnerInfo.onAdEvent(adEvent);
        super.onEvent(adEvent);
    }

}
