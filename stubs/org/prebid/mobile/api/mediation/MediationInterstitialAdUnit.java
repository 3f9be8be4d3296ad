// Stand-in for Prebid Mobile (MediationInterstitialAdUnit): interstitial bids for AdMob / MAX mediation.
package org.prebid.mobile.api.mediation;

import android.content.Context;

import org.prebid.mobile.api.data.AdUnitFormat;

import java.util.EnumSet;

public class MediationInterstitialAdUnit extends MediationBaseAdUnit {

    public MediationInterstitialAdUnit(Context context, String configId, EnumSet<AdUnitFormat> formats,
                                       PrebidMediationDelegate delegate) {
        super(context, configId, delegate, false);
        configuration.setAdFormats(formats == null ? EnumSet.of(AdUnitFormat.BANNER) : formats);
    }
}
