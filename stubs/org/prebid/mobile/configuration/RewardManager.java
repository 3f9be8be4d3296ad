// Stand-in for Prebid Mobile (RewardManager): the reward of a rewarded ad unit and whether it was earned.
package org.prebid.mobile.configuration;

import org.prebid.mobile.rendering.interstitial.rewarded.Reward;

public class RewardManager {

    private Reward userReward;
    private boolean earned;

    public Reward getUserReward() {
        return userReward;
    }

    public void setUserReward(Reward reward) {
        this.userReward = reward;
    }

    /** True the first time only, so one impression grants one reward. */
    public boolean notifyRewardEarned() {
        if (earned || userReward == null) {
            return false;
        }
        earned = true;
        return true;
    }

    public void clear() {
        earned = false;
        userReward = null;
    }
}
