/*
 * Provides a lookup table so code can branch on an AdFormat by reading the entry at its ordinal.
 * The array is sized from AdFormat.values(), so every ordinal is in range and unlisted formats
 * read 0.
 */
package app.aldatec;

import io.weldero.mobile.core.models.AdFormat;

    /**
     * Maps each AdFormat ordinal to a case number: Interstitial 1, Banner 2, Rewarded 3. Every
     * other format stays 0 and falls to the default branch.
     */
    public abstract class AdFormatSwitchMap {
        public static final int[] $EnumSwitchMapping$0;

        static {
            int[] mapping = new int[AdFormat.values().length];
            // Catching NoSuchFieldError skips an entry whose constant is absent at runtime instead
            // of failing class initialisation.
            try {
                mapping[AdFormat.Interstitial.ordinal()] = 1;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[AdFormat.Banner.ordinal()] = 2;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[AdFormat.Rewarded.ordinal()] = 3;
            } catch (NoSuchFieldError e) {}
            // The table is published only after every entry has been tried.
            $EnumSwitchMapping$0 = mapping;
        }
    }
