// Stand-in for Prebid Mobile (MaxMediationBannerUtils): puts a banner bid into the MAX ad's local extra parameters.
package org.prebid.mobile.max;

import com.applovin.mediation.ads.MaxAdView;

import org.prebid.mobile.api.mediation.PrebidMediationDelegate;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

import java.util.HashMap;

/** The MAX ad gets "prebid_response_id" and the hb_ targeting as local extra parameters (null clears one). */
public class MaxMediationBannerUtils implements PrebidMediationDelegate {

    private final MaxAdView adView;

    public MaxMediationBannerUtils(MaxAdView adView) {
        this.adView = adView;
    }

    @Override
    public void setResponseToLocalExtras(BidResponse response) {
        if (adView != null) {
            MaxExtras.setResponse(adView::setLocalExtraParameter, response);
        }
    }

    @Override
    public void handleKeywordsUpdate(HashMap<String, String> keywords) {
        if (adView != null) {
            MaxExtras.setKeywords(adView::setLocalExtraParameter, keywords);
        }
    }
}
