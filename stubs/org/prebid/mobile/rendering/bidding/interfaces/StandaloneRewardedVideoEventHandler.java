// Stand-in for Prebid Mobile (StandaloneRewardedVideoEventHandler): no ad server; the Prebid bid is the ad.
package org.prebid.mobile.rendering.bidding.interfaces;

public class StandaloneRewardedVideoEventHandler extends StandaloneInterstitialEventHandler implements RewardedEventHandler {
}
