/*
 * Builds three lookup tables once, when the class loads: one for AdSourceType, one for AdFormat
 * and one for NetType. Each table is sized to its enum and maps a constant's position to a case
 * number from 1 upward. Slots that are never assigned stay 0, so any constant left out of a table
 * reads as 0.
 */
package admodel;

import io.weldero.mobile.core.models.AdFormat;
import io.weldero.mobile.core.models.NetType;

public abstract /* synthetic */ class AdSwitchMappings {
    public static final int[] $EnumSwitchMapping$0;
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;

    static {
        // Unlike the other tables, this one writes fixed indexes rather than ordinals: index 0
        // gets 1, 2 gets 2, 3 gets 3 and 1 gets 4. It therefore needs AdSourceType to have at
        // least four constants, since a shorter array would throw an index error that these
        // catches do not handle.
        int[] sourceMapping = new int[AdSourceType.values().length];
        // Each entry has its own try. If a referenced enum constant no longer exists at run time,
        // NoSuchFieldError skips only that entry and leaves it 0.
        try {
            AdSourceType direct = AdSourceType.Direct;
            sourceMapping[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            AdSourceType direct = AdSourceType.Direct;
            sourceMapping[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            AdSourceType direct = AdSourceType.Direct;
            sourceMapping[3] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            AdSourceType direct = AdSourceType.Direct;
            sourceMapping[1] = 4;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = sourceMapping;
        // AdFormat gets just two cases, OfferWall as 1 and Video as 2; every other format maps to
        // 0.
        int[] formatMapping = new int[AdFormat.values().length];
        try {
            formatMapping[AdFormat.OfferWall.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            formatMapping[AdFormat.Video.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$1 = formatMapping;
        // Sixteen NetType constants are numbered 1 to 16 in the order written, for example Admob
        // 1, ORTB 4 and InMobi 16. The length follows NetType.values(), so a constant that is not
        // listed gets 0.
        int[] netTypeMapping = new int[NetType.values().length];
        try {
            netTypeMapping[NetType.Admob.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            netTypeMapping[NetType.MAX.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            netTypeMapping[NetType.Prebid.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            netTypeMapping[NetType.ORTB.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            netTypeMapping[NetType.Weldero.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            netTypeMapping[NetType.RTB.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            netTypeMapping[NetType.Fan.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            netTypeMapping[NetType.Unity.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            netTypeMapping[NetType.Pangle.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            netTypeMapping[NetType.IMA.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            netTypeMapping[NetType.Appodeal.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            netTypeMapping[NetType.Outbrain.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            netTypeMapping[NetType.Vungle.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            netTypeMapping[NetType.Yandex.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            netTypeMapping[NetType.Mintegral.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            netTypeMapping[NetType.InMobi.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$2 = netTypeMapping;
    }
}
