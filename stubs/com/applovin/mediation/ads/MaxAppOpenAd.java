// Stand-in for AppLovin MAX (MaxAppOpenAd): app-open ad that loads and shows asynchronously on the main looper.
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.impl.FullscreenAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxAppOpenAd {

    private final FullscreenAd ad;

    public MaxAppOpenAd(String adUnitId, Context context) {
        this.ad = new FullscreenAd(adUnitId, context, false);
    }

    public void setListener(MaxAdListener listener) {
        ad.setListener(listener);
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        ad.setRevenueListener(listener);
    }

    public void loadAd() {
        ad.loadAd();
    }

    public void showAd() {
        ad.showAd();
    }

    public void destroy() {
        ad.destroy();
    }
}
