// Stand-in for Prebid Mobile (AdMobMediationInterstitialUtils): puts a interstitial bid into the AdMob request's extras.
package org.prebid.mobile.admob;

import android.os.Bundle;

import org.prebid.mobile.api.mediation.PrebidMediationDelegate;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

import java.util.HashMap;

/** The bundle is the one filed under the Prebid adapter: it gets "prebid_response_id" and the hb_ targeting. */
public class AdMobMediationInterstitialUtils implements PrebidMediationDelegate {

    private final Bundle extras;

    public AdMobMediationInterstitialUtils(Bundle extras) {
        this.extras = extras;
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
