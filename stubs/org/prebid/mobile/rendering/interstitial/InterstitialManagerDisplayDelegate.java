// Stand-in for Prebid Mobile (InterstitialManagerDisplayDelegate): told when an interstitial is shown and closed.
package org.prebid.mobile.rendering.interstitial;

import android.view.ViewGroup;

public interface InterstitialManagerDisplayDelegate {

    void interstitialAdClosed();

    void interstitialDialogShown(ViewGroup dialogContainer);
}
