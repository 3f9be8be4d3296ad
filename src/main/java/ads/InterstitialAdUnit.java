/*
 * Interstitial ad unit built with a null event handler, keeping its owning ad so a() can report
 * that ad's type.
 */
package ads;

import android.content.Context;

import java.util.EnumSet;

import ortb.OrtbInterstitialAd;

import org.prebid.mobile.api.rendering.CustomInterstitialAdUnit;

public final class InterstitialAdUnit extends CustomInterstitialAdUnit {

    public final PrebidInterstitialAd host;

    public InterstitialAdUnit(EnumSet formats, PrebidInterstitialAd host, Context context, String configId) {
        super(context, configId, formats, null);
        this.host = host;
    }

    /**
     * True only for an OrtbInterstitialAd host.
     */
    @Override
    public boolean a() {
        return host instanceof OrtbInterstitialAd;
    }

}
