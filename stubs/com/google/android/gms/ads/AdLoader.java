// Stand-in for Google Mobile Ads (AdLoader): loads native (or custom-format) ads for a unit id.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

/**
 * A load answers on the main looper. "nofill" in the unit id: AdListener.onAdFailedToLoad. Otherwise, when the
 * request is an AdManagerAdRequest whose custom targeting holds keys (demand put there before the load) and a
 * custom-format listener is registered, that listener gets a NativeCustomFormatAd carrying the targeting; else the
 * native listener gets NativeAd(s) built from the unit id. Then AdListener.onAdLoaded.
 */
public class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final String customFormatId;
    private final NativeCustomFormatAd.OnCustomFormatAdLoadedListener customFormatListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        this.adUnitId = builder.adUnitId;
        this.nativeListener = builder.nativeListener;
        this.customFormatId = builder.customFormatId;
        this.customFormatListener = builder.customFormatListener;
        this.adListener = builder.adListener;
    }

    public void loadAd(AdRequest adRequest) {
        load(adRequest, 1);
    }

    public void loadAds(AdRequest adRequest, int maxNumberOfAds) {
        load(adRequest, Math.max(1, maxNumberOfAds));
    }

    private void load(AdRequest adRequest, int count) {
        StandIn.post(() -> {
            if (StandIn.isNoFill(adUnitId)) {
                if (adListener != null) adListener.onAdFailedToLoad(StandIn.noFillError(adUnitId));
                return;
            }
            Bundle targeting = adRequest instanceof AdManagerAdRequest
                    ? ((AdManagerAdRequest) adRequest).getCustomTargeting() : null;
            if (customFormatListener != null && targeting != null && !targeting.isEmpty()) {
                customFormatListener.onCustomFormatAdLoaded(new NativeCustomFormatAd(customFormatId, new Bundle(targeting)));
            } else if (nativeListener != null) {
                ResponseInfo info = StandIn.responseFor(adUnitId, adRequest);
                // Every requested ad is served here, while the real loadAds takes at most five ads
                // and may return fewer.
                for (int i = 0; i < count; i++) {
                    nativeListener.onNativeAdLoaded(new NativeAd(adUnitId, info, adListener));
                }
            } else {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(StandIn.invalidRequestError("No ad format was registered on the AdLoader."));
                }
                return;
            }
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private String customFormatId;
        private NativeCustomFormatAd.OnCustomFormatAdLoadedListener customFormatListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeListener = listener;
            return this;
        }

        /**
         * The click listener is dropped here, so clicks on a custom-format ad never reach it,
         * while the real builder registers it.
         */
        public Builder forCustomFormatAd(String customFormatId,
                                         NativeCustomFormatAd.OnCustomFormatAdLoadedListener loadedListener,
                                         NativeCustomFormatAd.OnCustomClickListener clickListener) {
            this.customFormatId = customFormatId;
            this.customFormatListener = loadedListener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        /** Video options do not change what the stand-in serves. */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
