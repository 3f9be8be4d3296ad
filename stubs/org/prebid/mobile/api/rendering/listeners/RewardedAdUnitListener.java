// Stand-in for Prebid Mobile (RewardedAdUnitListener): a rewarded unit's events, for the object in its slot k.
package org.prebid.mobile.api.rendering.listeners;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.CustomRewardedAdUnit;
import org.prebid.mobile.rendering.interstitial.rewarded.Reward;

public interface RewardedAdUnitListener {

    void onAdLoaded(CustomRewardedAdUnit adUnit);

    void onAdDisplayed(CustomRewardedAdUnit adUnit);

    void onAdFailed(CustomRewardedAdUnit adUnit, AdException exception);

    void onAdClicked(CustomRewardedAdUnit adUnit);

    void onAdClosed(CustomRewardedAdUnit adUnit);

    void onUserEarnedReward(CustomRewardedAdUnit adUnit, Reward reward);
}
