/*
 * Static table indexed by AdFormat.ordinal() that gives a switch a fixed case number for each
 * handled format. For example, Native reads 2, while any unlisted format reads 0, the default
 * case.
 */
package app.tormelin;

import io.weldero.mobile.core.models.AdFormat;

    /**
     * Numbering is separate from AdFormatSwitchMap. Here Banner is 3 and Rewarded is 4, so a
     * switch must read only its own table.
     */
    public abstract class NativeAdFormatSwitchMap {
        public static final int[] $EnumSwitchMapping$0;

        static {
            // Sized to every AdFormat value. Formats not listed, such as App_Open, stay 0.
            int[] mapping = new int[AdFormat.values().length];
            try {
                // Each store sits in its own try, so a constant missing at runtime throws
                // NoSuchFieldError only for its own slot and the other formats are still filled.
                mapping[AdFormat.Interstitial.ordinal()] = 1;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[AdFormat.Native.ordinal()] = 2;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[AdFormat.Banner.ordinal()] = 3;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[AdFormat.Rewarded.ordinal()] = 4;
            } catch (NoSuchFieldError e) {}
            $EnumSwitchMapping$0 = mapping;
        }
    }
