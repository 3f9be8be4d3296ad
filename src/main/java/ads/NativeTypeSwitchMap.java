package ads;

import io.weldero.mobile.core.base.NativeAdRequest;

// Ordinal-to-branch table for switches over the native ad type.
public abstract class NativeTypeSwitchMap {
    public static final int[] $EnumSwitchMapping$0;
    static {
        // Sized by the enum, so any type besides Medium and Big keeps 0.
        int[] i = new int[NativeAdRequest.Type.values().length];
        $EnumSwitchMapping$0 = i;
        i[NativeAdRequest.Type.Medium.ordinal()] = 1;
        i[NativeAdRequest.Type.Big.ordinal()] = 2;
    }
}
