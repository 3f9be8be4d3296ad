/*
 * Relays full-screen ad activity events to the owning banner ad, passing along the original
 * request so the owner updates its state on show, hide and destroy.
 */
package admob;

import android.content.Context;

import io.weldero.mobile.core.base.AdRequest;
import io.weldero.mobile.core.utils.FullScreenAdActivity;
import io.weldero.mobile.core.utils.LogUtils;

public final class AdmobBannerFullScreenListener implements FullScreenAdActivity.FullScreenAdActivityListener {

    public final AdmobBannerAd owner;
    public final Context context;
    /**
     * Wall-clock time in milliseconds, used to measure how long the ad took to appear.
     */
    public final long startTime;
    public final AdRequest request;

    public AdmobBannerFullScreenListener(AdmobBannerAd owner, AdRequest request,
                                         long startTime, Context context) {
        this.owner = owner;
        this.request = request;
        this.startTime = startTime;
        this.context = context;
    }

    @Override
    public void onAdHide() {
        owner.updateWhenAdHide(request);
    }

    @Override
    public void onAdShowed() {
        // Pauses the embedded banner view while the full-screen ad covers it; this is skipped when
        // no view exists.
        if (owner.adView != null) owner.adView.pause();
        LogUtils.INSTANCE
                .d("[Perf] AdmobBannerFullScreen onAdShowed in " + (System.currentTimeMillis() - startTime) + " ms");
        owner.updateWhenAdShowed(request);
        owner.showLogForAdmin(context);
    }

    @Override
    public void onDestroy() {
        owner.updateWhenAdDestroy(request);
    }
}
