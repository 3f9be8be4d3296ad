// Stand-in for AppLovin MAX (full-screen ads): the load/show cycle behind MaxInterstitialAd, MaxRewardedAd and MaxAppOpenAd.
package com.applovin.impl;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * loadAd fills (or not) from the ad unit id; showAd of a loaded ad reports displayed (with its revenue), for a rewarded
 * ad the reward, then hidden, each in its own main-looper task. One load gives one show.
 */
public final class FullscreenAd {

    private final String adUnitId;
    private final Context context;
    private final boolean rewarded;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;
    private boolean destroyed;
    private final Map<String, Object> localExtraParameters = Collections.synchronizedMap(new HashMap<>());

    public FullscreenAd(String adUnitId, Context context, boolean rewarded) {
        this.adUnitId = adUnitId;
        this.context = context;
        this.rewarded = rewarded;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    /**
     * Fill here is decided by the ad unit id text, not by a request to an ad server as in real
     * MAX.
     */
    public void loadAd() {
        StandIn.post(() -> {
            if (destroyed) {
                return;
            }
            if (StandIn.isNoFill(adUnitId)) {
                loadedAd = null;
                StandIn.log(context, "no fill for " + adUnitId);
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, StandIn.noFill());
                }
                return;
            }
            loadedAd = StandIn.newAd(adUnitId, null, StandIn.takeBid(localExtraParameters));
            StandIn.log(context, "loaded " + loadedAd);
            if (listener != null) {
                listener.onAdLoaded(loadedAd);
            }
        });
    }

    public void showAd() {
        if (destroyed) {
            return;
        }
        final MaxAd ad = loadedAd;
        if (ad == null) {
            final MaxAd notLoaded = StandIn.newAd(adUnitId, null);
            StandIn.post(() -> {
                if (listener != null) {
                    listener.onAdDisplayFailed(notLoaded, StandIn.notReady());
                }
            });
            return;
        }
        loadedAd = null;
        StandIn.post(() -> {
            StandIn.log(context, "displayed " + ad);
            if (listener != null) {
                listener.onAdDisplayed(ad);
            }
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
        });
        if (rewarded) {
            StandIn.post(() -> {
                if (listener instanceof MaxRewardedAdListener) {
                    ((MaxRewardedAdListener) listener).onUserRewarded(ad, StandIn.reward(adUnitId));
                }
            });
        }
        // Here onAdHidden follows onAdDisplayed with no user action, whereas real MAX reports
        // hidden only when the user dismisses the ad.
        StandIn.post(() -> {
            if (listener != null) {
                listener.onAdHidden(ad);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        loadedAd = null;
    }
}
