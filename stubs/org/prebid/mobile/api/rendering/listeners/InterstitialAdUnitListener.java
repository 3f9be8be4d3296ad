// Stand-in for Prebid Mobile (InterstitialAdUnitListener): an interstitial unit's events, for the object in its slot k.
package org.prebid.mobile.api.rendering.listeners;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.CustomInterstitialAdUnit;

public interface InterstitialAdUnitListener {

    void onAdLoaded(CustomInterstitialAdUnit adUnit);

    void onAdDisplayed(CustomInterstitialAdUnit adUnit);

    void onAdFailed(CustomInterstitialAdUnit adUnit, AdException exception);

    void onAdClicked(CustomInterstitialAdUnit adUnit);

    void onAdClosed(CustomInterstitialAdUnit adUnit);
}
