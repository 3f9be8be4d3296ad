/*
 * Rewarded ad unit driven by a supplied RewardedEventForwarder instead of a fresh standalone
 * handler; a() reports whether its host is an OrtbRewardAd.
 */
package ads;

import android.content.Context;

import ortb.OrtbRewardAd;

import org.prebid.mobile.api.rendering.CustomRewardedAdUnit;

public final class RewardedAdUnitWithHandler extends CustomRewardedAdUnit {

    public final PrebidRewardAd host;

    public RewardedAdUnitWithHandler(RewardedEventForwarder eventHandler, PrebidRewardAd host, Context context, String configId) {
        super(context, configId, eventHandler);
        this.host = host;
    }

    @Override
    public boolean a() {
        return host instanceof OrtbRewardAd;
    }
}
