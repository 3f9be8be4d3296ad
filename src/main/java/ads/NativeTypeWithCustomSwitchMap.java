package ads;

import io.weldero.mobile.core.base.NativeAdRequest;

// Ordinal-to-branch table for switches over the native ad type, including the custom layout.
public abstract class NativeTypeWithCustomSwitchMap {
    public static final int[] $EnumSwitchMapping$0;
    static {
        // Sized by the enum; Medium, Big and Custom map to 1-3, any other type keeps 0.
        int[] i = new int[NativeAdRequest.Type.values().length];
        $EnumSwitchMapping$0 = i;
        i[NativeAdRequest.Type.Medium.ordinal()] = 1;
        i[NativeAdRequest.Type.Big.ordinal()] = 2;
        i[NativeAdRequest.Type.Custom.ordinal()] = 3;
    }
}
