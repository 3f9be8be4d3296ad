// Stand-in for Prebid Mobile (HTMLCreative): an HTML creative, the display delegate of its interstitial.
package org.prebid.mobile.rendering.models;

import android.view.ViewGroup;

import org.prebid.mobile.rendering.interstitial.InterstitialManagerDisplayDelegate;

public abstract class HTMLCreative implements InterstitialManagerDisplayDelegate {

    /**
     * Empty in this stub. Prebid Mobile's HTMLCreative tells its creative view listener that the
     * interstitial closed.
     */
    @Override
    public void interstitialAdClosed() {
    }

    @Override
    public void interstitialDialogShown(ViewGroup dialogContainer) {
    }
}
