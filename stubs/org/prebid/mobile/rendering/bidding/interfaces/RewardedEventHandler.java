// Stand-in for Prebid Mobile (RewardedEventHandler): the ad server side of a rewarded ad.
package org.prebid.mobile.rendering.bidding.interfaces;

/**
 * In this stub it only extends the interstitial handler, unlike the SDK's interface, which stands
 * alone and takes its own rewarded event listener.
 */
public interface RewardedEventHandler extends InterstitialEventHandler {
}
