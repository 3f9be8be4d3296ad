package ads;

/**
 * Holds only the interstitial ad that owns it; the reference is final.
 */
public final class InterstitialHolder {

    public final PrebidInterstitialAd2 host;

    public InterstitialHolder(PrebidInterstitialAd2 host) {
        this.host = host;
    }

}
