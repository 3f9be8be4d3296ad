// Stand-in for Prebid Mobile (InterstitialManagerVideoDelegate): told when a video interstitial closes.
package org.prebid.mobile.rendering.interstitial;

public interface InterstitialManagerVideoDelegate {

    void onVideoInterstitialClosed();
}
