// Stand-in for AppLovin MAX (MaxAdRevenueListener): told an ad's revenue when the ad is displayed.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
