/*
 * Bridges FullScreenAdActivity callbacks to an AdmobNativeFullScreenAd, passing the request
 * captured at construction. Hide, show and destroy each map to one owner update. Show also logs
 * the time since startTime and writes the admin log for the stored context.
 */
package admob;

import android.content.Context;

import io.weldero.mobile.core.base.AdRequest;
import io.weldero.mobile.core.utils.FullScreenAdActivity;
import io.weldero.mobile.core.utils.LogUtils;

/**
 * Forwards full-screen activity events to the native owner, always with the same request.
 */
public final class AdmobNativeFullScreenActivityListener implements FullScreenAdActivity.FullScreenAdActivityListener {

    public final AdmobNativeFullScreenAd owner;
    public final AdRequest request;
    /**
     * Milliseconds on the System.currentTimeMillis clock, since onAdShowed subtracts it from that
     * clock; showing 1.2 s after startTime logs 1200 ms.
     */
    public final long startTime;
    public final Context context;

    public AdmobNativeFullScreenActivityListener(AdmobNativeFullScreenAd owner,
                                                 AdRequest request,
                                                 long startTime, Context context) {
        this.owner = owner;
        this.request = request;
        this.startTime = startTime;
        this.context = context;
    }

    @Override
    public void onAdHide() {
        // Hide does no work of its own beyond forwarding the request.
        owner.updateWhenAdHide(request);
    }

    @Override
    public void onAdShowed() {
        // Elapsed milliseconds since the startTime given at construction, logged before any state
        // changes.
        LogUtils.INSTANCE
                .d("[Perf] AdmobNativeFullScreen onAdShowed in " + (System.currentTimeMillis() - startTime) + " ms");
        // The shown state is recorded before the admin log is written for this context.
        owner.updateWhenAdShowed(request);
        owner.showLogForAdmin(context);
    }

    @Override
    public void onDestroy() {
        // Destroy is reported separately from hide; each event maps to its own owner update.
        owner.updateWhenAdDestroy(request);
    }
}
