/*
 * Maps nine NetType constants, by ordinal, to case numbers 1 through 9 in a table built once when
 * the class loads. All other networks, such as Admob or Prebid, read as 0.
 */
package app.network;

import io.weldero.mobile.core.models.NetType;

public abstract /* synthetic */ class NetTypeMappings {
    public static final int[] $EnumSwitchMapping$0;

    static {
        // Each entry is written in its own try, so a constant that no longer exists at run time
        // raises NoSuchFieldError there and only that slot stays 0.
        int[] mapping = new int[NetType.values().length];
        try {
            mapping[NetType.Pangle.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[NetType.Unity.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[NetType.Appodeal.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[NetType.Outbrain.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[NetType.Vungle.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[NetType.Mintegral.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[NetType.MAX.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[NetType.InMobi.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[NetType.Yandex.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
