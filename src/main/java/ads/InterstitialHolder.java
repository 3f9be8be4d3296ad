/*
 * Holds a fixed reference to one interstitial ad and nothing else.
 */
package ads;

public final class InterstitialHolder {

    public final PrebidInterstitialAd host;

    public InterstitialHolder(PrebidInterstitialAd host) {
        this.host = host;
    }

}
