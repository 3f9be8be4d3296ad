// Stand-in for AppLovin MAX (MaxNativeAdLoader): loads native ads on the main looper and renders them into MaxNativeAdViews.
package com.applovin.mediation.nativeAds;

import android.content.Context;

import com.applovin.impl.StandIn;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A loaded ad stays renderable until destroy(ad) or destroy(). Its revenue is paid once, when a view it was rendered
 * into is attached to a window; a click on a bound asset view reports onNativeAdClicked.
 */
public class MaxNativeAdLoader {

    private final String adUnitId;
    private final Context context;
    private final Set<MaxAd> liveAds = new HashSet<>();
    private final Set<MaxAd> displayedAds = new HashSet<>();
    private final Map<String, Object> localExtraParameters = Collections.synchronizedMap(new HashMap<>());
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean destroyed;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public void loadAd() {
        StandIn.post(() -> {
            if (destroyed) {
                return;
            }
            // No fill is decided from the ad unit id by StandIn.isNoFill, not by an ad request as
            // in the SDK.
            if (StandIn.isNoFill(adUnitId)) {
                StandIn.log(context, "native no fill for " + adUnitId);
                if (listener != null) {
                    listener.onNativeAdLoadFailed(adUnitId, StandIn.noFill());
                }
                return;
            }
            MaxAd ad = StandIn.newAd(adUnitId, new MaxNativeAd(context, adUnitId), StandIn.takeBid(localExtraParameters));
            liveAds.add(ad);
            StandIn.log(context, "native loaded " + ad);
            if (listener != null) {
                listener.onNativeAdLoaded(null, ad);
            }
        });
    }

    /** Fills the view with a loaded, not destroyed ad of this loader; false otherwise. */
    public boolean render(MaxNativeAdView view, MaxAd ad) {
        if (destroyed || view == null || ad == null || ad.getNativeAd() == null || !liveAds.contains(ad)) {
            return false;
        }
        view.render(ad, this);
        return true;
    }

    void displayed(MaxAd ad) {
        if (destroyed || !liveAds.contains(ad) || !displayedAds.add(ad)) {
            return;
        }
        StandIn.post(() -> {
            StandIn.log(context, "native displayed " + ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
        });
    }

    void clicked(MaxAd ad) {
        if (!destroyed && liveAds.contains(ad) && listener != null) {
            listener.onNativeAdClicked(ad);
        }
    }

    public void destroy(MaxAd ad) {
        liveAds.remove(ad);
        displayedAds.remove(ad);
    }

    public void destroy() {
        destroyed = true;
        liveAds.clear();
        displayedAds.clear();
    }
}
