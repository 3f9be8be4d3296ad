package ads;

import io.weldero.mobile.core.base.BannerAdRequest;

// Ordinal-to-branch table for switches over the banner ad tag.
public abstract class BannerAdTagSwitchMap {
    public static final int[] $EnumSwitchMapping$0;
    static {
        // Tags other than Medium and Big keep 0, matching no case.
        int[] i = new int[BannerAdRequest.AdTag.values().length];
        $EnumSwitchMapping$0 = i;
        i[BannerAdRequest.AdTag.Medium.ordinal()] = 1;
        i[BannerAdRequest.AdTag.Big.ordinal()] = 2;
    }
}
