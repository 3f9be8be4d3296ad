// Stand-in for AppLovin MAX (MaxAdViewAdListener): callbacks of a MaxAdView (banner, MREC).
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
