// Stand-in for Prebid Mobile (customised build: CustomRewardedAdUnit): a rewarded (video) ad unit.
package org.prebid.mobile.api.rendering;

import android.content.Context;

import org.prebid.mobile.StandIn;
import org.prebid.mobile.api.data.AdUnitFormat;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.listeners.RewardedAdUnitListener;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.interfaces.RewardedEventHandler;
import org.prebid.mobile.rendering.bidding.interfaces.StandaloneRewardedVideoEventHandler;
import org.prebid.mobile.rendering.interstitial.rewarded.Reward;

import java.util.EnumSet;

/**
 * A video bid, shown by InterstitialVideoActivity; the reward ("reward=", "reward_label=" in the config id) is earned
 * once the video plays to its end ("duration=" seconds, 5 by default). With a GAM handler whose ad wins, GAM's reward
 * is passed on. Events go to the listener k.
 */
public class CustomRewardedAdUnit extends BaseInterstitialAdUnit {

    public CustomRewardedAdUnit(Context context, String configId, RewardedEventHandler eventHandler) {
        super(context, configId, eventHandler != null ? eventHandler : new StandaloneRewardedVideoEventHandler());
        b.setAdFormats(EnumSet.of(AdUnitFormat.VIDEO));
        b.setRewarded(true);
    }

    /** The listener of this unit's events. */
    public RewardedAdUnitListener k;

    @Override
    protected void onBidResponse(BidResponse response) {
        String configId = b.getConfigId();
        b.getRewardManager().clear();
        b.getRewardManager().setUserReward(new Reward(StandIn.param(configId, "reward_label", ""),
                (int) StandIn.number(configId, "reward", 0)));
    }

    @Override
    protected void onCompleted() {
        if (b.getRewardManager().notifyRewardEarned()) {
            notifyReward(b.getRewardManager().getUserReward());
        }
    }

    @Override
    protected void notifyLoaded() {
        RewardedAdUnitListener l = k;
        if (l != null) {
            l.onAdLoaded(this);
        }
    }

    @Override
    protected void notifyFailed(AdException exception) {
        RewardedAdUnitListener l = k;
        if (l != null) {
            l.onAdFailed(this, exception);
        }
    }

    @Override
    protected void notifyDisplayed() {
        RewardedAdUnitListener l = k;
        if (l != null) {
            l.onAdDisplayed(this);
        }
    }

    @Override
    protected void notifyClicked() {
        RewardedAdUnitListener l = k;
        if (l != null) {
            l.onAdClicked(this);
        }
    }

    @Override
    protected void notifyClosed() {
        RewardedAdUnitListener l = k;
        if (l != null) {
            l.onAdClosed(this);
        }
    }

    @Override
    protected void notifyReward(Reward reward) {
        RewardedAdUnitListener l = k;
        if (l != null) {
            l.onUserEarnedReward(this, reward);
        }
    }
}
