// Stand-in for Google Mobile Ads (RewardItem): the type and amount of an earned reward.
package com.google.android.gms.ads.rewarded;

public final class RewardItem {
    /** The reward of a unit id that names none. */
    public static final String DEFAULT_TYPE = "reward";
    public static final int DEFAULT_AMOUNT = 1;

    private final String type;
    private final int amount;

    public RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
