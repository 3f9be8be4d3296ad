// Stand-in for AppLovin MAX (MaxRewardedAdListener): callbacks of a MaxRewardedAd, with the reward.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
