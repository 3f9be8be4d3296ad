// Stand-in for Prebid Mobile (PrebidNativeAdEventListener): events of a registered native ad.
package org.prebid.mobile;

public interface PrebidNativeAdEventListener {

    void onAdClicked();

    void onAdImpression();

    void onAdExpired();
}
