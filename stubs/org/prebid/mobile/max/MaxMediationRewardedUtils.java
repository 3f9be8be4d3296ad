// Stand-in for Prebid Mobile (MaxMediationRewardedUtils): puts a rewarded bid into the MAX ad's local extra parameters.
package org.prebid.mobile.max;

import com.applovin.mediation.ads.MaxRewardedAd;

import org.prebid.mobile.api.mediation.PrebidMediationDelegate;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

import java.util.HashMap;

/** The MAX ad gets "prebid_response_id" and the hb_ targeting as local extra parameters (null clears one). */
public class MaxMediationRewardedUtils implements PrebidMediationDelegate {

    private final MaxRewardedAd rewardedAd;

    public MaxMediationRewardedUtils(MaxRewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
    }

    @Override
    public void setResponseToLocalExtras(BidResponse response) {
        if (rewardedAd != null) {
            MaxExtras.setResponse(rewardedAd::setLocalExtraParameter, response);
        }
    }

    @Override
    public void handleKeywordsUpdate(HashMap<String, String> keywords) {
        if (rewardedAd != null) {
            MaxExtras.setKeywords(rewardedAd::setLocalExtraParameter, keywords);
        }
    }
}
