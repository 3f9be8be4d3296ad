/*
 * Finishes a given full-screen ad activity when any broadcast reaches this receiver.
 */
package io.weldero.mobile.core.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

    public final class FinishActivityReceiver extends BroadcastReceiver {
        public final FullScreenAdActivity activity;
        
        public FinishActivityReceiver(FullScreenAdActivity activity) {
            super();
            this.activity = activity;
        }
        
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The intent and context are not read, so every broadcast this receiver gets closes
            // the activity.
            activity.finish();
        }
    }
