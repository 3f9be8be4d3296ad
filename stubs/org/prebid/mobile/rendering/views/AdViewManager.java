// Stand-in for Prebid Mobile (AdViewManager): holder of the delegate an interstitial manager shows through.
package org.prebid.mobile.rendering.views;

public final class AdViewManager {

    public interface AdViewManagerInterstitialDelegate {
        void showInterstitial();
    }

    private AdViewManager() {
    }
}
