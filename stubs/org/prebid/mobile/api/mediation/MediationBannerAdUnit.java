// Stand-in for Prebid Mobile (MediationBannerAdUnit): banner bids for AdMob / MAX mediation.
package org.prebid.mobile.api.mediation;

import android.content.Context;

import org.prebid.mobile.AdSize;
import org.prebid.mobile.api.data.AdUnitFormat;

import java.util.EnumSet;

/** With "refresh=<seconds>" in the config id, each answer schedules the next fetch until stopRefresh(). */
public class MediationBannerAdUnit extends MediationBaseAdUnit {

    public MediationBannerAdUnit(Context context, String configId, AdSize size, PrebidMediationDelegate delegate) {
        super(context, configId, delegate, true);
        configuration.setAdFormats(EnumSet.of(AdUnitFormat.BANNER));
        configuration.addSize(size);
    }

    public void stopRefresh() {
        bidLoader.g.cancelRefreshTimer();
    }
}
