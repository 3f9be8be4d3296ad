// Stand-in for Prebid Mobile (ScreenStateReceiver): follows screen on/off while an ad view lives.
package org.prebid.mobile.rendering.utils.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ScreenStateReceiver extends BroadcastReceiver {

    private Context context;
    private boolean screenOn = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            screenOn = false;
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            screenOn = true;
        }
    }

    public void register(Context context) {
        if (context == null || this.context != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.context.registerReceiver(this, filter);
    }

    /** Throws IllegalArgumentException when it is not registered (never, or already unregistered). */
    public void unregister() {
        Context registered = context;
        if (registered == null) {
            throw new IllegalArgumentException("Receiver not registered: " + this);
        }
        context = null;
        registered.unregisterReceiver(this);
    }

    public boolean isScreenOn() {
        return screenOn;
    }
}
