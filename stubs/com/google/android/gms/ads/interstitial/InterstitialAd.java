// Stand-in for Google Mobile Ads (InterstitialAd): loads by unit id; show runs shown -> paid event -> dismissed.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandIn;

public class InterstitialAd {
    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    private InterstitialAd(String adUnitId, ResponseInfo responseInfo) {
        this.adUnitId = adUnitId;
        this.responseInfo = responseInfo;
    }

    /** Answers on the main looper: onAdLoaded, or onAdFailedToLoad (no fill) for a "nofill" unit id. */
    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        StandIn.post(() -> {
            if (StandIn.isNoFill(adUnitId)) {
                loadCallback.onAdFailedToLoad(StandIn.noFillError(adUnitId));
            } else {
                loadCallback.onAdLoaded(new InterstitialAd(adUnitId, StandIn.responseFor(adUnitId, adRequest)));
            }
        });
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /**
     * The activity argument is ignored in this stub, unlike Google Mobile Ads, which presents the
     * interstitial full screen over that activity.
     */
    public void show(Activity activity) {
        boolean alreadyShown = shown;
        shown = true;
        StandIn.showFullScreen(alreadyShown, adUnitId, fullScreenContentCallback, onPaidEventListener, null);
    }
}
