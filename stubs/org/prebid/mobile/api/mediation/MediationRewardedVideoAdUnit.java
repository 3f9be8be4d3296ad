// Stand-in for Prebid Mobile (MediationRewardedVideoAdUnit): rewarded video bids for AdMob / MAX mediation.
package org.prebid.mobile.api.mediation;

import android.content.Context;

import org.prebid.mobile.api.data.AdUnitFormat;

import java.util.EnumSet;

public class MediationRewardedVideoAdUnit extends MediationBaseAdUnit {

    public MediationRewardedVideoAdUnit(Context context, String configId, PrebidMediationDelegate delegate) {
        super(context, configId, delegate, false);
        configuration.setAdFormats(EnumSet.of(AdUnitFormat.VIDEO));
        configuration.setRewarded(true);
    }
}
