// Stand-in for Prebid Mobile (customised build: CustomGamRewardedEventHandler): GAM side of a rewarded ad.
package org.prebid.mobile.api.eventhandlers;

import android.app.Activity;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.prebid.mobile.LogUtil;
import org.prebid.mobile.eventhandlers.GamTargeting;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.interfaces.RewardedEventHandler;
import org.prebid.mobile.rendering.interstitial.rewarded.Reward;

/** Loads a GAM RewardedAd through the Google stand-in (see GamFullScreenEventHandler); its reward goes to the unit. */
public class CustomGamRewardedEventHandler extends GamFullScreenEventHandler implements RewardedEventHandler {

    private RewardedAd gamAd;

    public CustomGamRewardedEventHandler(Activity activity, String gamAdUnitId) {
        super(activity, gamAdUnitId);
    }

    @Override
    public void requestAdWithBid(Bid bid) {
        gamAd = null;
        RewardedAd.load(activity, gamAdUnitId, GamTargeting.request(bid), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                gamAd = ad;
                ad.setOnPaidEventListener(CustomGamRewardedEventHandler.this::onPaid);
                ad.setFullScreenContentCallback(contentCallback());
                onGamLoaded(bid);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                onGamFailed(bid, error == null ? null : error.getMessage());
            }
        });
    }

    @Override
    public void show() {
        if (gamAd == null) {
            LogUtil.error("CustomGamRewardedEventHandler", "show: no GAM ad loaded");
            return;
        }
        gamAd.show(activity, item -> {
            if (listener != null) {
                listener.onUserEarnedReward(new Reward(item.getType(), item.getAmount()));
            }
        });
    }

    @Override
    public void destroy() {
        gamAd = null;
        listener = null;
    }
}
