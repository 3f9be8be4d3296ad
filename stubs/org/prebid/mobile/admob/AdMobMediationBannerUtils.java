// Stand-in for Prebid Mobile (AdMobMediationBannerUtils): puts a banner bid into the AdMob request's extras.
package org.prebid.mobile.admob;

import android.os.Bundle;

import com.google.android.gms.ads.AdView;

import org.prebid.mobile.api.mediation.PrebidMediationDelegate;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

import java.util.HashMap;

/** The bundle is the one filed under PrebidBannerAdapter: it gets "prebid_response_id" and the hb_ targeting. */
public class AdMobMediationBannerUtils implements PrebidMediationDelegate {

    private final Bundle extras;
    private final AdView adView;

    public AdMobMediationBannerUtils(Bundle extras, AdView adView) {
        this.extras = extras;
        this.adView = adView;
    }

    @Override
    public void setResponseToLocalExtras(BidResponse response) {
        AdMobExtras.setResponse(extras, response);
    }

    @Override
    public void handleKeywordsUpdate(HashMap<String, String> keywords) {
        AdMobExtras.setKeywords(extras, keywords);
    }
}
