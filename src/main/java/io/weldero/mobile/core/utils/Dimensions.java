/*
 * An immutable width and height pair that compares by value, so two instances with equal fields
 * are equal and give the same hash.
 */
package io.weldero.mobile.core.utils;

    public final class Dimensions {
        public final int width;
        public final int height;
        
        public Dimensions(int width, int height) {
            super();
            this.width = width;
            this.height = height;
        }
        
        @Override
        public final String toString() {
            return new StringBuilder("Dimensions(width=").append(width).append(", height=").append(height).append(')').toString();
        }
        
        @Override
        public final int hashCode() {
            // Integer.hashCode returns the value itself, so the hash is 31 times width plus
            // height; for example width 320 and height 50 gives 9920 + 50 = 9970.
            int result = Integer.hashCode(width) * 31;
            return Integer.hashCode(height) + result;
        }
        
        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Dimensions)) {
                return false;
            }
            Dimensions dimensions = (Dimensions) other;
            // Width and height are compared exactly, so 320x50 and 50x320 are different values.
            if (width != dimensions.width) {
                return false;
            }
            if (height != dimensions.height) {
                return false;
            }
            return true;
        }
    }
