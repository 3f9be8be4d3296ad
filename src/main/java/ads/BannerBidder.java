/*
 * Binds a PrebidBidder, built from a config id and Prebid config, to the banner ad that owns it,
 * so the bidder can answer isTargetingEnabled from that banner's concrete type.
 */
package ads;

import io.weldero.mobile.core.models.PrebidConfig;

import app.ads.config.PrebidBidder;

import ortb.OrtbBannerAd;

public final class BannerBidder extends PrebidBidder {

    public final PrebidBannerAd host;

    public BannerBidder(PrebidBannerAd host, String configId, PrebidConfig config) {
        super(configId, config);
        this.host = host;
    }

    /**
     * Targeting is on only when the owning banner is an OrtbBannerAd.
     */
    @Override
    public boolean isTargetingEnabled() {
        return host instanceof OrtbBannerAd;
    }
}
