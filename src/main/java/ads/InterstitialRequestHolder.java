package ads;

import android.content.Context;

import io.weldero.mobile.core.base.AdRequest;

/**
 * Bundles the interstitial ad, request, context and rewarded flag; every field is final and set
 * once.
 */
public final class InterstitialRequestHolder {

    public final PrebidInterstitialAd2 host;
    public final boolean rewarded;
    public final AdRequest request;
    public final Context context;

    public InterstitialRequestHolder(PrebidInterstitialAd2 host, boolean rewarded, AdRequest request, Context context) {
        this.host = host;
        this.rewarded = rewarded;
        this.request = request;
        this.context = context;
    }

}
