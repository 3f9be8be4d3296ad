/*
 * Keeps a fixed reference back to a single rewarded ad.
 */
package ads;

/**
 * Holds only the rewarded ad that owns it; nothing else is stored.
 */
public final class RewardedHolder {
    public final PrebidRewardAd host;

    public RewardedHolder(PrebidRewardAd host) {
        this.host = host;
    }
}
