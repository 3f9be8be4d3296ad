/*
 * Relays banner ad events to the bidder held by the host ad before the Google Ad Manager handler
 * gets them. On LOADED the banner's bid response is stored in that bidder first, so its onAdEvent
 * call already sees the new response.
 */
package ads;

import android.content.Context;

import io.weldero.mobile.core.utils.LogUtils;

import app.ads.config.PrebidBidder;

import org.prebid.mobile.AdSize;
import org.prebid.mobile.eventhandlers.AdEvent;
import org.prebid.mobile.eventhandlers.GamBannerEventHandler;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

public final class BannerEventForwarder extends GamBannerEventHandler {

    public final PrebidBannerAd host;

    public BannerEventForwarder(Context context, String adUnitId, PrebidBannerAd host, AdSize[] adSizes) {
        super(context, adUnitId, adSizes);
        this.host = host;
    }

    @Override
    public void onEvent(AdEvent adEvent) {
        LogUtils.INSTANCE.d("adEvent " + adEvent);
        if (adEvent == AdEvent.LOADED) {
            LogUtils.INSTANCE.d("bidResponse : " + (host.banner!=null?host.banner.getBidResponse():null));
            PrebidBidder bidder = host.partnerInfo.getValue();
            // Null while the host has no banner, which overwrites any response the bidder held
            // before.
            BidResponse bidResponse = host.banner!=null?host.banner.getBidResponse():null;
            LogUtils.INSTANCE.d("updateBidResponse");
            bidder.bidResponse = bidResponse;
        }

        host.partnerInfo.getValue().onAdEvent(adEvent);

        // Runs last, after the bidder has handled the event.
        super.onEvent(adEvent);
    }
}
