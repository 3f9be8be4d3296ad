/*
 * Maps only two NetType constants, Admob to 1 and MAX to 2. Every other network reads as 0.
 */
package io.weldero.mobile.core.utils;

import io.weldero.mobile.core.models.NetType;

    public abstract class NetTypeSwitchMap {
        public static final int[] $EnumSwitchMapping$0;

        static {
            int[] mapping = new int[NetType.values().length];
            try {
                mapping[NetType.Admob.ordinal()] = 1;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[NetType.MAX.ordinal()] = 2;
            } catch (NoSuchFieldError e) {}
            $EnumSwitchMapping$0 = mapping;
        }
    }
