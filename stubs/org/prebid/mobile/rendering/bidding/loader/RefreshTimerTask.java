// Stand-in for Prebid Mobile (RefreshTimerTask): the timer that reloads a banner after its refresh delay.
package org.prebid.mobile.rendering.bidding.loader;

import android.os.Handler;
import android.os.Looper;

public class RefreshTimerTask {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable task;
    private boolean destroyed;

    public void scheduleRefreshTask(long delayMillis, Runnable refresh) {
        cancelRefreshTimer();
        if (destroyed || delayMillis <= 0) {
            return;
        }
        task = refresh;
        handler.postDelayed(refresh, delayMillis);
    }

    public void cancelRefreshTimer() {
        if (task != null) {
            handler.removeCallbacks(task);
            task = null;
        }
    }

    public void destroy() {
        cancelRefreshTimer();
        destroyed = true;
    }
}
