/*
 * Binds a PrebidBidder, built from a config id and Prebid config, to its owning interstitial ad,
 * keeping a final host reference that isTargetingEnabled inspects each time it is called.
 */
package ads;

import io.weldero.mobile.core.models.PrebidConfig;

import app.ads.config.PrebidBidder;

import ortb.OrtbInterstitialAd;

public final class InterstitialBidder extends PrebidBidder {

    public final PrebidInterstitialAd host;

    public InterstitialBidder(PrebidInterstitialAd host, String configId, PrebidConfig config) {
        super(configId, config);
        this.host = host;
    }

    /**
     * Targeting is on only when the owning interstitial is an OrtbInterstitialAd.
     */
    @Override
    public boolean isTargetingEnabled() {
        return host instanceof OrtbInterstitialAd;
    }
}
