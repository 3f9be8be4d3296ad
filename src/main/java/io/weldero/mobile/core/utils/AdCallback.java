/*
 * Two callbacks, one for when an ad is shown and one for when it is dismissed.
 */
package io.weldero.mobile.core.utils;

    public abstract interface AdCallback {
        
        public abstract void onShow();
        
        public abstract void onDismiss();
    }
