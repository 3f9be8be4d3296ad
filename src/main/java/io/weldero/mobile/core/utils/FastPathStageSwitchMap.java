/*
 * Case-number table for switching over FastPathStage. With the enum declared as shown, ordinals 0,
 * 1 and 2 read 1, 2 and 3, that is WAITING_SERVER, DELIVER_CACHED_LOAD and BLOCK_CACHED_LOAD.
 * Reordering the enum changes which stage gets which number, because the slots are fixed.
 */
package io.weldero.mobile.core.utils;

    /**
     * Slots 0, 1 and 2 are written by position rather than by ordinal.
     */
    public abstract class FastPathStageSwitchMap {
        public static final int[] $EnumSwitchMapping$0;

        static {
            // FastPathStage needs at least three constants. Otherwise the store throws
            // ArrayIndexOutOfBoundsException, which these catches do not cover.
            int[] mapping = new int[FastPathStage.values().length];
            try {
                FastPathStage state = FastPathStage.WAITING_SERVER;
                mapping[0] = 1;
            } catch (NoSuchFieldError e) {}
            try {
                FastPathStage state = FastPathStage.WAITING_SERVER;
                mapping[1] = 2;
            } catch (NoSuchFieldError e) {}
            try {
                FastPathStage state = FastPathStage.WAITING_SERVER;
                mapping[2] = 3;
            } catch (NoSuchFieldError e) {}
            $EnumSwitchMapping$0 = mapping;
        }
    }
