package ads;

import android.content.Context;

import io.weldero.mobile.core.base.AdRequest;

/**
 * Bundles the rewarded ad, request, context and flag; every field is final and set once.
 */
public final class RewardedRequestHolder {

    public final PrebidRewardAd host;
    public final boolean rewarded;
    public final AdRequest request;
    public final Context context;

    public RewardedRequestHolder(PrebidRewardAd host, boolean rewarded, AdRequest request, Context context) {
        this.host = host;
        this.rewarded = rewarded;
        this.request = request;
        this.context = context;
    }

}
