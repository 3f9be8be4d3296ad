// Stand-in for AppLovin MAX (MaxAd): a filled ad as MAX reports it: winning network, revenue, native assets.
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;

/**
 * Real MAX declares MaxAd as an interface; here it is a class with a public constructor.
 */
public class MaxAd {

    private final String adUnitId;
    private final String networkName;
    private final double revenue;
    private final MaxNativeAd nativeAd;

    public MaxAd(String adUnitId, String networkName, double revenue, MaxNativeAd nativeAd) {
        this.adUnitId = adUnitId;
        this.networkName = networkName;
        this.revenue = revenue;
        this.nativeAd = nativeAd;
    }

    public String getNetworkName() {
        return networkName;
    }

    /** One impression's revenue in USD. */
    public double getRevenue() {
        return revenue;
    }

    /** The native assets; null unless the ad came from a MaxNativeAdLoader. */
    public MaxNativeAd getNativeAd() {
        return nativeAd;
    }

    @Override
    public String toString() {
        return "MaxAd{adUnitId=" + adUnitId + ", networkName=" + networkName + ", revenue=" + revenue + "}";
    }
}
