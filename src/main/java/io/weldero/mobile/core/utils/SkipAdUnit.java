/*
 * A mutable record of a show limit, a time limit, a current show count and a start time. It
 * compares and hashes by all four fields.
 */
package io.weldero.mobile.core.utils;

    public final class SkipAdUnit {
        /**
         * The fields are public and can be changed, so changing one after the object is stored in
         * a hash-based collection changes its hash and it may no longer be found.
         */
        public long maxShow;
        public long maxTime;
        public long currentShow;
        public long startTime;
        
        public SkipAdUnit(long maxShow, long maxTime, long currentShow, long startTime) {
            super();
            this.maxShow = maxShow;
            this.maxTime = maxTime;
            this.currentShow = currentShow;
            this.startTime = startTime;
        }
        
        @Override
        public final String toString() {
            return new StringBuilder("SkipAdUnit(maxShow=").append(maxShow).append(", maxTime=").append(maxTime)
                    .append(", currentShow=").append(currentShow).append(", startTime=").append(startTime).append(')').toString();
        }
        
        @Override
        public final int hashCode() {
            // Long.hashCode folds the high 32 bits into the low bits, so small values hash to
            // themselves. For example, 3, 60, 0, 0 gives ((3*31+60)*31+0)*31+0 = 147033.
            int result = Long.hashCode(maxShow) * 31;
            result = (Long.hashCode(maxTime) + result) * 31;
            result = (Long.hashCode(currentShow) + result) * 31;
            return Long.hashCode(startTime) + result;
        }
        
        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            // Only another SkipAdUnit can be equal; objects of any other type, and null, return
            // false here.
            if (!(other instanceof SkipAdUnit)) {
                return false;
            }
            SkipAdUnit unit = (SkipAdUnit) other;
            if (maxShow != unit.maxShow) {
                return false;
            }
            if (maxTime != unit.maxTime) {
                return false;
            }
            if (currentShow != unit.currentShow) {
                return false;
            }
            if (startTime != unit.startTime) {
                return false;
            }
            return true;
        }
    }
