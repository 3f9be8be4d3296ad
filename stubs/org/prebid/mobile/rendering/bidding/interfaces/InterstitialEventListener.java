// Stand-in for Prebid Mobile (InterstitialEventListener): what a full-screen ad's event handler tells its ad unit.
package org.prebid.mobile.rendering.bidding.interfaces;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.rendering.interstitial.rewarded.Reward;

public interface InterstitialEventListener {

    /** The Prebid bid is to be shown (the ad server chose it, had nothing, or there is no ad server). */
    void onPrebidSdkWin();

    /** The ad server's own ad won; the handler shows it. */
    void onAdServerWin();

    void onAdFailed(AdException exception);

    void onAdDisplayed();

    void onAdClicked();

    void onAdClosed();

    void onUserEarnedReward(Reward reward);
}
