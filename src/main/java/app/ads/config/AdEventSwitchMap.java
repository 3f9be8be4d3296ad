/*
 * Lookup tables that turn enum ordinals into case numbers for switch statements; any constant not
 * listed keeps Java's default 0, which matches no case.
 */
package app.ads.config;

import org.prebid.mobile.eventhandlers.AdEvent;

import admodel.AdAssetType;
import admodel.PrebidMethod;

// Ordinal-to-branch tables for switches over these enums.
public abstract class AdEventSwitchMap {
    public static final int[] $EnumSwitchMapping$0;
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    static {
        int[] i =  new int[AdEvent.values().length];
        $EnumSwitchMapping$0 = i;
        i[AdEvent.APP_EVENT_RECEIVED.ordinal()] = 1;
        i[AdEvent.LOADED.ordinal()] = 2;
        i[AdEvent.FAILED.ordinal()] = 3;
        int[] i2 = new int[PrebidMethod.values().length];
        $EnumSwitchMapping$1 = i2;
        // Indexed by fixed ordinals 1 to 3, so PrebidMethod needs at least four constants; ordinal
        // 0 stays 0.
        i2[1] = 1;
        i2[2] = 2;
        i2[3] = 3;
        int[] i3 = new int[AdAssetType.values().length];
        $EnumSwitchMapping$2 = i3;
        i3[1] = 1;
        // Ordinal 0 maps to branch 2 and ordinal 1 to branch 1, so case numbers here do not follow
        // ordinal order.
        i3[0] = 2;
        i3[2] = 3;
        i3[3] = 4;
    }
}
