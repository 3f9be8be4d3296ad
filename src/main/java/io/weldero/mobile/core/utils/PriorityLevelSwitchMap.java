/*
 * Fills a three-entry lookup for PriorityLevel, writing 1, 2 and 3 directly into slots 0, 1 and 2.
 */
package io.weldero.mobile.core.utils;

    public abstract class PriorityLevelSwitchMap {
        public static final int[] $EnumSwitchMapping$0;

        static {
            // Indexes 0 to 2 are written directly and only NoSuchFieldError is caught, so
            // PriorityLevel needs at least three values or the initializer throws.
            int[] mapping = new int[PriorityLevel.values().length];
            try {
                PriorityLevel level = PriorityLevel.LOW;
                mapping[0] = 1;
            } catch (NoSuchFieldError e) {}
            try {
                PriorityLevel level = PriorityLevel.LOW;
                mapping[1] = 2;
            } catch (NoSuchFieldError e) {}
            try {
                PriorityLevel level = PriorityLevel.LOW;
                mapping[2] = 3;
            } catch (NoSuchFieldError e) {}
            $EnumSwitchMapping$0 = mapping;
        }
    }
