// Stand-in for AppLovin MAX (MaxNativeAdListener): callbacks of a MaxNativeAdLoader; override the ones you need.
package com.applovin.mediation.nativeAds;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

public class MaxNativeAdListener {

    public MaxNativeAdListener() {
    }

    /** nativeAdView is null: the loader renders into a view only through render(). */
    public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
    }

    public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
    }

    public void onNativeAdClicked(MaxAd ad) {
    }
}
