/*
 * An immutable value holding an expanded size and a custom-close flag. Its text and hash also
 * include a modal flag that is fixed at true. Equality compares only width, height and
 * useCustomClose, which matches the hash because the fixed part adds the same amount to every
 * instance.
 */
package io.weldero.mobile.core.utils;

    public final class ExpandProperties {
        public final int width;
        public final int height;
        public final boolean useCustomClose;
        
        public ExpandProperties(int width, int height, boolean useCustomClose) {
            super();
            this.width = width;
            this.height = height;
            this.useCustomClose = useCustomClose;
        }
        
        @Override
        public final String toString() {
            return new StringBuilder("ExpandProperties(width=").append(width).append(", height=").append(height)
                    .append(", useCustomClose=").append(useCustomClose).append(", isModal=true)").toString();
        }
        
        @Override
        public final int hashCode() {
            int result = Integer.hashCode(width) * 31;
            result = (Integer.hashCode(height) + result) * 31;
            // Each field is folded in with a factor of 31, and then Boolean.hashCode(true) (1231)
            // is added for the fixed modal flag.
            result = (Boolean.hashCode(useCustomClose) + result) * 31;
            // isModal is always true
            return Boolean.hashCode(true) + result;
        }
        
        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ExpandProperties)) {
                return false;
            }
            ExpandProperties properties = (ExpandProperties) other;
            if (width != properties.width) {
                return false;
            }
            if (height != properties.height) {
                return false;
            }
            if (useCustomClose != properties.useCustomClose) {
                return false;
            }
            return true;
        }
    }
