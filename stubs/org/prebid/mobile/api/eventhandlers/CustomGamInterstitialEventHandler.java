// Stand-in for Prebid Mobile (customised build: CustomGamInterstitialEventHandler): GAM side of an interstitial.
package org.prebid.mobile.api.eventhandlers;

import android.app.Activity;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.prebid.mobile.LogUtil;
import org.prebid.mobile.eventhandlers.GamTargeting;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialEventHandler;

/** Loads a GAM InterstitialAd through the Google stand-in (see GamFullScreenEventHandler for the events). */
public class CustomGamInterstitialEventHandler extends GamFullScreenEventHandler implements InterstitialEventHandler {

    private InterstitialAd gamAd;

    public CustomGamInterstitialEventHandler(Activity activity, String gamAdUnitId) {
        super(activity, gamAdUnitId);
    }

    @Override
    public void requestAdWithBid(Bid bid) {
        gamAd = null;
        InterstitialAd.load(activity, gamAdUnitId, GamTargeting.request(bid), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                gamAd = ad;
                ad.setOnPaidEventListener(CustomGamInterstitialEventHandler.this::onPaid);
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
            LogUtil.error("CustomGamInterstitialEventHandler", "show: no GAM ad loaded");
            return;
        }
        gamAd.show(activity);
    }

    @Override
    public void destroy() {
        gamAd = null;
        listener = null;
    }
}
