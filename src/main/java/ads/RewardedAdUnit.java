/*
 * Rewarded ad unit that creates its own StandaloneRewardedVideoEventHandler and keeps its owning
 * ad for the type check in a().
 */
package ads;

import android.content.Context;

import ortb.OrtbRewardAd;

import org.prebid.mobile.api.rendering.CustomRewardedAdUnit;
import org.prebid.mobile.rendering.bidding.interfaces.StandaloneRewardedVideoEventHandler;

public final class RewardedAdUnit extends CustomRewardedAdUnit {

    public final PrebidRewardAd host;

    public RewardedAdUnit(Context context, PrebidRewardAd host, String configId) {
        super(context, configId, new StandaloneRewardedVideoEventHandler());
        this.host = host;
    }

    /**
     * True only when the host is an OrtbRewardAd.
     */
    @Override
    public boolean a() {
        return host instanceof OrtbRewardAd;
    }
}
