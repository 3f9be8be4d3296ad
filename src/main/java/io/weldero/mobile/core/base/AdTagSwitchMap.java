/*
 * Builds a lookup from each banner AdTag's ordinal to a case number: Big is 1, Medium is 2, and
 * any other tag stays 0.
 */
package io.weldero.mobile.core.base;

public abstract class AdTagSwitchMap {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[BannerAdRequest.AdTag.values().length];
        try {
            mapping[BannerAdRequest.AdTag.Big.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[BannerAdRequest.AdTag.Medium.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
