// Stand-in for Prebid Mobile (MaxMediationInterstitialUtils): puts a interstitial bid into the MAX ad's local extra parameters.
package org.prebid.mobile.max;

import com.applovin.mediation.ads.MaxInterstitialAd;

import org.prebid.mobile.api.mediation.PrebidMediationDelegate;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

import java.util.HashMap;

/** The MAX ad gets "prebid_response_id" and the hb_ targeting as local extra parameters (null clears one). */
public class MaxMediationInterstitialUtils implements PrebidMediationDelegate {

    private final MaxInterstitialAd interstitialAd;

    public MaxMediationInterstitialUtils(MaxInterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    @Override
    public void setResponseToLocalExtras(BidResponse response) {
        if (interstitialAd != null) {
            MaxExtras.setResponse(interstitialAd::setLocalExtraParameter, response);
        }
    }

    @Override
    public void handleKeywordsUpdate(HashMap<String, String> keywords) {
        if (interstitialAd != null) {
            MaxExtras.setKeywords(interstitialAd::setLocalExtraParameter, keywords);
        }
    }
}
