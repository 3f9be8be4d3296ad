package ads;

/**
 * Holds only the rewarded ad that owns it; nothing else is stored.
 */
public final class BannerHolder {
    public final PrebidRewardAd host;

    public BannerHolder(PrebidRewardAd host) {
        this.host = host;
    }
}
