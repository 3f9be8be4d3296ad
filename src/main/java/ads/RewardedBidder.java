/*
 * Binds a Prebid bidder to the rewarded ad that owns it. Whether targeting is on depends on the
 * owner's concrete type, not on the config passed to the base constructor.
 */
package ads;

import io.weldero.mobile.core.models.PrebidConfig;

import app.ads.config.PrebidBidder;

import ortb.OrtbRewardAd;

public final class RewardedBidder extends PrebidBidder {

    public final PrebidRewardAd host;

    public RewardedBidder(PrebidRewardAd host, String configId, PrebidConfig config) {
        super(configId, config);
        this.host = host;
    }

    /**
     * Targeting is on only when the owning rewarded ad is an OrtbRewardAd.
     */
    @Override
    public boolean isTargetingEnabled() {
        return host instanceof OrtbRewardAd;
    }
}
