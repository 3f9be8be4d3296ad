/*
 * Interstitial ad unit that takes an InterstitialEventForwarder as its event handler and keeps its
 * owning ad, whose type a() reports.
 */
package ads;

import android.content.Context;

import java.util.EnumSet;

import ortb.OrtbInterstitialAd;

import org.prebid.mobile.api.rendering.CustomInterstitialAdUnit;

public final class InterstitialAdUnitWithHandler extends CustomInterstitialAdUnit {

    public final PrebidInterstitialAd host;

    public InterstitialAdUnitWithHandler(EnumSet formats, InterstitialEventForwarder interstitialEventHandler, PrebidInterstitialAd host, Context context, String configId) {
        super(context, configId, formats, interstitialEventHandler);
        this.host = host;
    }

    /**
     * Returns true only when the host is an OrtbInterstitialAd, the same check as the handler-less
     * unit.
     */
    @Override
    public boolean a() {
        return host instanceof OrtbInterstitialAd;
    }

}
