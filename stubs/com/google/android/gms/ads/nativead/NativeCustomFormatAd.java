// Stand-in for Google Mobile Ads (NativeCustomFormatAd): an Ad Manager custom-format ad whose texts are the request's targeting.
package com.google.android.gms.ads.nativead;

import android.os.Bundle;

public final class NativeCustomFormatAd {
    public interface OnCustomFormatAdLoadedListener {
        void onCustomFormatAdLoaded(NativeCustomFormatAd ad);
    }

    public interface OnCustomClickListener {
        void onCustomClick(NativeCustomFormatAd ad, String assetName);
    }

    private final String customFormatId;
    private final Bundle assets;

    public NativeCustomFormatAd(String customFormatId, Bundle assets) {
        this.customFormatId = customFormatId;
        this.assets = assets;
    }

    public String getCustomFormatId() {
        return customFormatId;
    }

    /** The text asset of that name: the targeting value given with the request, or null. */
    public CharSequence getText(String assetName) {
        return assets.getString(assetName);
    }
}
