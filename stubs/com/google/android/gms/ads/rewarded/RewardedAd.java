// Stand-in for Google Mobile Ads (RewardedAd): loads by unit id; show runs shown -> paid event -> reward -> dismissed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandIn;

/**
 * The reward is the unit id's "reward=<type>:<amount>" parameter (e.g. "...?reward=coins:5"); without it
 * RewardItem.DEFAULT_TYPE / DEFAULT_AMOUNT.
 */
public class RewardedAd {
    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    private RewardedAd(String adUnitId, ResponseInfo responseInfo) {
        this.adUnitId = adUnitId;
        this.responseInfo = responseInfo;
    }

    /** Answers on the main looper: onAdLoaded, or onAdFailedToLoad (no fill) for a "nofill" unit id. */
    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        StandIn.post(() -> {
            if (StandIn.isNoFill(adUnitId)) {
                loadCallback.onAdFailedToLoad(StandIn.noFillError(adUnitId));
            } else {
                loadCallback.onAdLoaded(new RewardedAd(adUnitId, StandIn.responseFor(adUnitId, adRequest)));
            }
        });
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        boolean alreadyShown = shown;
        shown = true;
        StandIn.showFullScreen(alreadyShown, adUnitId, fullScreenContentCallback, onPaidEventListener,
                () -> rewardListener.onUserEarnedReward(reward()));
    }

    /**
     * The reward is parsed here from the unit id at each show, unlike Google Mobile Ads, where it
     * comes from the ad unit's settings. For example, "coins" gives coins/1, "a:b:7" splits at the
     * last colon into a:b/7, and "coins:x" gives coins/1 because the amount does not parse.
     */
    private RewardItem reward() {
        String reward = StandIn.param(adUnitId, "reward");
        if (reward == null || reward.isEmpty()) return new RewardItem(RewardItem.DEFAULT_TYPE, RewardItem.DEFAULT_AMOUNT);
        int colon = reward.lastIndexOf(':');
        if (colon < 0) return new RewardItem(reward, RewardItem.DEFAULT_AMOUNT);
        int amount;
        try {
            amount = Integer.parseInt(reward.substring(colon + 1).trim());
        } catch (NumberFormatException e) {
            amount = RewardItem.DEFAULT_AMOUNT;
        }
        return new RewardItem(reward.substring(0, colon), amount);
    }
}
