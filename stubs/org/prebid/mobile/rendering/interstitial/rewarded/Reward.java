// Stand-in for Prebid Mobile (Reward): what the user earns from a rewarded ad.
package org.prebid.mobile.rendering.interstitial.rewarded;

public class Reward {

    private final String type;
    private final int count;

    public Reward(String type, int count) {
        this.type = type;
        this.count = count;
    }

    public String getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        return count + " " + type;
    }
}
