/*
 * Broadcast receiver tied to one TestModeActivity; it finishes that activity whenever any
 * broadcast arrives.
 */
package app.testmode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.weldero.mobile.testmode.TestModeActivity;

public final class TestModeReceiver extends BroadcastReceiver {
    public final TestModeActivity activity;

    public TestModeReceiver(TestModeActivity testModeActivity) {
        this.activity=testModeActivity;
    }

    public final void onReceive(Context context, Intent intent) {
        // A null context skips the finish call, so the activity stays open.
        if (context != null) {
            this.activity.finish();
        }
    }
}
