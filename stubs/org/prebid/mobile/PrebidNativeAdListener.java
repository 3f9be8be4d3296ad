// Stand-in for Prebid Mobile (PrebidNativeAdListener): the result of AdViewUtils.findNative.
package org.prebid.mobile;

public interface PrebidNativeAdListener {

    void onPrebidNativeLoaded(PrebidNativeAd ad);

    void onPrebidNativeNotFound();

    void onPrebidNativeNotValid();
}
